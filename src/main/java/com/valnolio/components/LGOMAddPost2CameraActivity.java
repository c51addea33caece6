/*
 * Shows the captured image or images in a pager of one or two LGOMPostCompareFragment pages, and
 * lets the user retake, switch into compare mode or go on to the caption step. The shared
 * preference flags "incomparemode" and "innormalmode" carry the mode between screens: prepareViews
 * and the page listener read them, and the Compare and Retake handlers write them before going
 * back to LGOMAddPost1Activity. Compare mode is for premium users only; anyone else is offered an
 * in-app purchase through bp. A completed purchase upgrades the account on the server and then
 * marks the cached user details as premium. initComponents must run before prepareViews and
 * setActionListeners, since both use the views and bp that it assigns.
 */
package com.valnolio.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.ProfileDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LGOMAddPost2CameraActivity extends LGOMMasterActivity {

    private ImageButton btnNext, btnPrevious;
    private LGOMButton btnCompare, btnRetake;
    private Button btnDone;
    private ViewPager viewPager;
    private ComparePageAdapter adapter;
    /**
     * Billing client: onActivityResult passes results to it, onDestroy releases it, and its
     * onProductPurchased callback calls upgradeAcount.
     */
    private BillingProcessor bp;
    private ProfileDataProvider profileDataProvider;

    /**
     * Number of pages that getCount reports: 1 unless prepareViews raises it to 2 in compare mode.
     * It must be set before the adapter is attached.
     */
    private int count = 1;

    @Override
    public int setLayoutId() {
        return R.layout.lgom_add_post2;
    }

    @Override
    public void initComponents() {
        profileDataProvider = new ProfileDataProvider(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        btnRetake = (LGOMButton) findViewById(R.id.btnRetake);
        btnCompare = (LGOMButton) findViewById(R.id.btnCompare);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnDone = (Button) findViewById(R.id.btnDone);

        // Only the purchase callback has a body, so initialisation, history restore and billing
        // errors cause no action here.
        bp = new BillingProcessor(this, this.getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.v("PRODUCT_ID", productId);
                upgradeAcount();
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
            }
        });

    }

    @Override
    public void prepareViews() {
        ((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.addpost_header));
        // The default is true when the key was never written, so a missing flag opens two pages
        // with the Next arrow shown.
        if (SmartApplication.readSharedPreferences().getBoolean("incomparemode", true)) {
            count = 2;
            btnNext.setVisibility(View.VISIBLE);
        }
        // The adapter is built after count is final, so the pager sees the right page count from
        // its first layout.
        adapter = new ComparePageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

    }

    @Override
    protected void onDestroy() {
        // The null check covers onDestroy running before bp was assigned.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true only for results of the billing flow; every other
        // result goes to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setActionListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            }

            // The arrows switch only in compare mode: page 0 shows Next to reach page 1, and page
            // 1 shows Previous to go back.
            public void onPageSelected(int pos) {
                if (SmartApplication.readSharedPreferences().getBoolean("incomparemode", true)) {
                    if (pos == 0) {
                        btnNext.setVisibility(View.VISIBLE);
                        btnPrevious.setVisibility(View.GONE);
                    } else {
                        btnPrevious.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.GONE);
                    }

                }

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);

            }
        });

        btnCompare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The string "0" marks a free account, and any other value allows compare
                    // mode. A missing key makes getString throw, and the catch below turns the tap
                    // into a no-op.
                    if (getUserDetails().getString("isPremiumUser").equals("0")){
                        showupgradedialog();

                    }else {
                        // The mode flags are switched before leaving, because later screens read
                        // them from shared preferences.
                        SmartApplication.writeSharedPreferences("innormalmode", false);
                        SmartApplication.writeSharedPreferences("incomparemode", true);
                        btnCompare.setBackgroundResource(R.drawable.bottom_tab_red);
                        btnCompare.setTextColor(getResources().getColor(R.color.white));
                        // The red highlight shows for 50 ms as press feedback; then the button is
                        // restored and the add-post start screen loads.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                btnCompare.setBackgroundResource(R.drawable.bottom_tab_white);
                                btnCompare.setTextColor(getResources().getColor(R.color.theme));
                                loadNew(LGOMAddPost1Activity.class, LGOMAddPost2CameraActivity.this, true);

                            }
                        }, 50);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        btnRetake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Page 0 sets innormalmode and any other page sets incomparemode; neither branch
                // clears the other flag.
                if (viewPager.getCurrentItem() == 0) {
                    SmartApplication.writeSharedPreferences("innormalmode", true);
                } else {
                    SmartApplication.writeSharedPreferences("incomparemode", true);
                }

                btnRetake.setBackgroundResource(R.drawable.bottom_tab_red);
                btnRetake.setTextColor(getResources().getColor(R.color.white));
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        btnRetake.setBackgroundResource(R.drawable.bottom_tab_white);
                        btnRetake.setTextColor(getResources().getColor(R.color.theme));
                        loadNew(LGOMAddPost1Activity.class, LGOMAddPost2CameraActivity.this, true);

                    }
                }, 50);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getChildCount counts the page views attached to the pager, so with both pages
                // laid out each fragment stores its data; otherwise only page 0 does.
                if (viewPager.getChildCount() > 1) {
                    ((LGOMPostCompareFragment) adapter.getItem(0)).dostore();
                    ((LGOMPostCompareFragment) adapter.getItem(1)).dostore();
                } else {
                    ((LGOMPostCompareFragment) adapter.getItem(0)).dostore();
                }

                // Moves on to the caption and duration screen after the fragments have been told
                // to store.
                loadNew(LGOMAddPost3CameraActivity.class, LGOMAddPost2CameraActivity.this, true);
            }
        });

    }

    // Tag under which FragmentPagerAdapter stores its fragments
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Page adapter whose size follows count and which returns fragments already held by the
     * FragmentManager.
     */
    private class ComparePageAdapter extends FragmentPagerAdapter {
        FragmentManager mFragmentManager;

        public ComparePageAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int pos) {
            // Builds the tag FragmentPagerAdapter uses for attached pages, such as
            // "android:switcher:<pager id>:1" for pos 1, so Done reaches the live fragment. A new
            // LGOMPostCompareFragment is created only when no fragment has that tag.
            String name = makeFragmentName(R.id.viewpager, pos);
            Fragment fragment = mFragmentManager.findFragmentByTag(name);
            return (fragment == null) ? new LGOMPostCompareFragment(pos) : fragment;
        }

    }

    /**
     * Full-screen translucent dialog: tapping the backdrop or Cancel closes it, and OK starts the
     * purchase and then closes it. The outcome comes back through onActivityResult to
     * onProductPurchased.
     */
    public void showupgradedialog() {
        final Dialog dialog = new Dialog(LGOMAddPost2CameraActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.lgom_upgrade_dialog);
        LinearLayout lnrDialog = (LinearLayout) dialog
                .findViewById(R.id.lnrDialog);
        lnrDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LGOMButton btnCancel = (LGOMButton) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LGOMButton btnOk = (LGOMButton) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bp.purchase(LGOMAddPost2CameraActivity.this, getString(R.string.product_id));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reports the upgrade to the server while the loading dialog's bar shows progress. On success
     * it marks the cached user details as premium, so later Compare taps pass the check.
     */
    private void upgradeAcount() {

        final SeekBar proSeekBar = LGOMUtilities.getLoadingDialog();
        profileDataProvider.upgradeprofile(new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                proSeekBar.setProgress(progressCount);

            }

            @Override
            public void onCallComplete(int responseCode, String message, ArrayList<HashMap<String, String>> data, Object object) {
                // Any other response code leaves the cached details unchanged and shows no
                // message.
                if (responseCode == 200) {

                    try {
                        // Reads, edits and rewrites the whole userdetails JSON in shared
                        // preferences; if this throws, the success dialog is still shown.
                        JSONObject userDetails = getUserDetails();
                        userDetails.put("isPremiumUser", "1");
                        SmartApplication.writeSharedPreferences("userdetails", userDetails.toString());
                        Log.v("USERDETAILS", getUserDetails().toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LGOMUtilities.getOKDialog(getString(R.string.give_verdict_header), getString(R.string.upgrade_successfully), getString(R.string.ok),
                            false, new AlertNeutral() {

                                @Override
                                public void NeutralMathod(DialogInterface dialog, int which) {
                                }
                            });


                }
            }
        });

    }

}
