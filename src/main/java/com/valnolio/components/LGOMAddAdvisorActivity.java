/*
 * Lets the user pick advisors from a candidate list and send the picks to the server. The list can
 * come from a phonebook lookup, a keyword search, or the user's Facebook friend ids. The hooks
 * inherited from LGOMMasterActivity share state: initComponents creates the views, data provider
 * and Facebook callback that prepareViews and setActionListeners then rely on, so it must run
 * first. Every data source ends in prepareList, which refills advisorsData in place and marks
 * every row unchecked. The adapter toggles a row's "isChecked" flag between "0" and "1" on tap,
 * and Done joins the checked userIDs with commas and posts them.
 */
package com.valnolio.components;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMEditText;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.AdvisorsDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;

public class LGOMAddAdvisorActivity extends LGOMMasterActivity {

    private LGOMButton btnFacebook, btnPhonebook;
    private Button btnDone;
    private ImageView imgSearch;
    private ImageButton btnSearch;
    private LGOMEditText edtSearch;
    private LinearLayout lnrSearch, lnrEmpty;

    private ListView advisorsListView;
    private AdvisorsAdapter advisorsAdapter;
    /**
     * Rows backing the adapter. The list is created once in the constructor and never reassigned;
     * prepareList only clears and refills it, so the adapter and the Done handler always read the
     * same object.
     */
    private ArrayList<HashMap<String, String>> advisorsData;

    private AQuery aQuery;
    private ImageButton btnInvitebyphonebook, btnfooterInvitebyphonebook;
    private ImageButton btnInvitebyfacebook, btnfooterInvitebyfacebook;
    private View footerview;

    /**
     * List received through the "IN_MYADVISORS" intent extra and passed on unchanged to the invite
     * screen; it stays null when the extra is absent or the cast fails.
     */
    private ArrayList<HashMap<String, String>> myadvisorsData = null;

    private CallbackManager callbackManager;
    private AdvisorsDataProvider advisorsDataProvider;

    /**
     * The list is built here, before any lifecycle hook, so it is non-null before prepareList or
     * the adapter can touch it.
     */
    public LGOMAddAdvisorActivity() {
        advisorsData = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public int setLayoutId() {
        return R.layout.lgom_add_advisor;
    }

    @Override
    public void initComponents() {
        // Reads the intent extra first so myadvisorsData is set before any invite button can be
        // tapped.
        getIntentData();
        aQuery = new AQuery(this);
        advisorsDataProvider = new AdvisorsDataProvider(this);
        // The callback manager must be registered before any login is started; onActivityResult
        // forwards login results to it, and that is what fires onSuccess below.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        System.out.println("LOGGGIN");
                        // A fresh login goes straight on to fetching friends with the token it
                        // just produced.
                        getFacebookFriends(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(LGOMAddAdvisorActivity.this, "Facebook Login Canceled!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(LGOMAddAdvisorActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        advisorsListView = (ListView) findViewById(R.id.advisorsListView);
        // The footer is inflated without a parent and appended below the rows, so its invite
        // buttons scroll with the list; they are therefore looked up on footerview.
        footerview = LayoutInflater.from(this).inflate(R.layout.lgom_footer_add_advisor, null);
        advisorsListView.addFooterView(footerview);
        btnFacebook = (LGOMButton) findViewById(R.id.btnFacebook);
        btnPhonebook = (LGOMButton) findViewById(R.id.btnPhonebook);
        btnDone = (Button) findViewById(R.id.btnDone);
        // The search icon belongs to the shared header view, where it is made visible only for
        // this screen.
        imgSearch = (ImageView) getHeaderView().findViewById(R.id.imgSearch);
        imgSearch.setVisibility(View.VISIBLE);
        lnrSearch = (LinearLayout) findViewById(R.id.lnrSearch);
        edtSearch = (LGOMEditText) findViewById(R.id.edtSearch);
        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        lnrEmpty = (LinearLayout) findViewById(R.id.lnrEmpty);
        btnInvitebyphonebook = (ImageButton) findViewById(R.id.btninvitefrndsphonebook);
        btnInvitebyfacebook = (ImageButton) findViewById(R.id.btninvitefrndsfacebook);
        btnfooterInvitebyphonebook = (ImageButton) footerview.findViewById(R.id.btnfooterinvitefrndsphonebook);
        btnfooterInvitebyfacebook = (ImageButton) footerview.findViewById(R.id.btnfooterinvitefrndsfacebook);
    }

    @Override
    public void prepareViews() {
        ((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.add_advisors));
        // The phonebook source is the one loaded when the screen opens.
        getAdvisorsbyPhonebook();
    }

    @Override
    public void setActionListeners() {
        imgSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the search panel: GONE becomes VISIBLE, and any other state (VISIBLE or
                // INVISIBLE) becomes GONE.
                if (lnrSearch.getVisibility() == View.GONE) {
                    lnrSearch.setVisibility(View.VISIBLE);
                } else {
                    lnrSearch.setVisibility(View.GONE);
                }
            }
        });
        btnPhonebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phonebook tab shows the phonebook invite buttons in both the header and
                // footer, hides the Facebook ones, swaps the tab colours, and then reloads the
                // list.
                btnInvitebyphonebook.setVisibility(View.VISIBLE);
                btnfooterInvitebyphonebook.setVisibility(View.VISIBLE);
                btnInvitebyfacebook.setVisibility(View.GONE);
                btnfooterInvitebyfacebook.setVisibility(View.GONE);
                btnPhonebook.setBackgroundResource(R.drawable.bottom_tab_red);
                btnPhonebook.setTextColor(getResources().getColor(R.color.white));
                btnFacebook.setBackgroundResource(R.drawable.bottom_tab_white);
                btnFacebook.setTextColor(getResources().getColor(R.color.theme));
                getAdvisorsbyPhonebook();
            }
        });
        btnFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnInvitebyphonebook.setVisibility(View.GONE);
                btnfooterInvitebyphonebook.setVisibility(View.GONE);
                btnInvitebyfacebook.setVisibility(View.VISIBLE);
                btnfooterInvitebyfacebook.setVisibility(View.VISIBLE);
                btnFacebook.setBackgroundResource(R.drawable.bottom_tab_red);
                btnFacebook.setTextColor(getResources().getColor(R.color.white));
                btnPhonebook.setBackgroundResource(R.drawable.bottom_tab_white);
                btnPhonebook.setTextColor(getResources().getColor(R.color.theme));
                // An existing token is reused directly. Without one, a login is started and its
                // result comes back through onActivityResult, callbackManager and onSuccess, which
                // then calls getFacebookFriends.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    System.out.println("ALEADY LOGGED");
                    getFacebookFriends(accessToken);
                } else {
                    System.out.println("NOT LOGGED");
                    LoginManager.getInstance().logInWithReadPermissions(LGOMAddAdvisorActivity.this,
                            Arrays.asList("public_profile, email, user_friends, publish_actions"));
                }
            }
        });
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, and a blank or whitespace-only entry starts no search.
                if (!TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
                    getSearchAdvisors(edtSearch.getText().toString().trim());
                }
            }
        });
        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a comma-separated id string from the checked rows. For example, checked
                // userIDs 7 and 12 give "7,12," and then "7,12" once the trailing comma is cut. If
                // nothing is checked, no request is sent. Reading "isChecked" without a null check
                // relies on prepareList having set it on every row.
                String userIDs = "";
                if (!(advisorsData == null || advisorsData.size() <= 0)) {
                    StringBuilder useridBuilder = new StringBuilder();
                    for (int i = 0; i < advisorsData.size(); i++) {
                        HashMap<String, String> user = advisorsData.get(i);
                        if (user.get("isChecked").equalsIgnoreCase("1")) {
                            useridBuilder.append(user.get("userID")).append(",");
                        }
                    }
                    if (useridBuilder != null && useridBuilder.toString().length() > 0) {
                        userIDs = useridBuilder.toString().substring(0, useridBuilder.toString().length() - 1);
                    }
                    if (userIDs != null && userIDs.length() > 0) {
                        postAdvisors(userIDs);
                    }
                }
            }
        });
        btnInvitebyphonebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a non-empty myadvisorsData, the list is forwarded under "IN_MYADVISORS" and
                // this phonebook variant adds "from"="phonebook"; otherwise the invite screen
                // opens with no extras.
                if (myadvisorsData != null && myadvisorsData.size() > 0) {
                    try {
                        loadNew(LGOMInviteFriendsActivity.class, LGOMAddAdvisorActivity.this, false,
                                "IN_MYADVISORS", myadvisorsData, "from", "phonebook");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadNew(LGOMInviteFriendsActivity.class, LGOMAddAdvisorActivity.this, false);
                }
            }
        });
        btnInvitebyfacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the phonebook invite, but without the "from" extra.
                if (myadvisorsData != null && myadvisorsData.size() > 0) {
                    try {
                        loadNew(LGOMInviteFriendsActivity.class, LGOMAddAdvisorActivity.this, false,
                                "IN_MYADVISORS", myadvisorsData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadNew(LGOMInviteFriendsActivity.class, LGOMAddAdvisorActivity.this, false);
                }
            }
        });
        // The footer buttons repeat the behaviour of the matching buttons above the list.
        btnfooterInvitebyphonebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myadvisorsData != null && myadvisorsData.size() > 0) {
                    try {
                        loadNew(LGOMInviteFriendsActivity.class, LGOMAddAdvisorActivity.this, false,
                                "IN_MYADVISORS", myadvisorsData, "from", "phonebook");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadNew(LGOMInviteFriendsActivity.class, LGOMAddAdvisorActivity.this, false);
                }
            }
        });
        btnfooterInvitebyfacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myadvisorsData != null && myadvisorsData.size() > 0) {
                    try {
                        loadNew(LGOMInviteFriendsActivity.class, LGOMAddAdvisorActivity.this, false,
                                "IN_MYADVISORS", myadvisorsData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadNew(LGOMInviteFriendsActivity.class, LGOMAddAdvisorActivity.this, false);
                }
            }
        });
    }

    /**
     * The cast is unchecked. A missing extra yields null, and an exception leaves myadvisorsData
     * null after the stack trace is printed.
     */
    private void getIntentData() {
        try {
            myadvisorsData = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("IN_MYADVISORS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list switches to the empty view and detaches the adapter. A non-null list, even an
     * empty one, hides the empty view and shows the list, which then has zero rows. The incoming
     * maps are modified by adding "isChecked", then copied into advisorsData, and a new adapter is
     * attached.
     */
    public void prepareList(ArrayList<HashMap<String, String>> advisors) {
        if (advisors == null) {
            advisorsListView.setVisibility(View.GONE);
            lnrEmpty.setVisibility(View.VISIBLE);
            advisorsListView.setAdapter(null);
        } else {
            lnrEmpty.setVisibility(View.GONE);
            advisorsListView.setVisibility(View.VISIBLE);
            // Clearing in place keeps advisorsData as the same object the adapter reads.
            if (advisorsData != null && !advisorsData.isEmpty()) {
                advisorsData.clear();
            }
            // Every row starts unchecked, so selections from an earlier source do not carry over,
            // and getView and the Done handler always find the key.
            for (HashMap<String, String> map : advisors)
                map.put("isChecked", "0");
            advisorsData.addAll(advisors);
            advisorsAdapter = new AdvisorsAdapter();
            advisorsListView.setAdapter(advisorsAdapter);
        }
    }

    /**
     * Loads candidates through the provider while the shared loading bar follows its progress. A
     * 200 response fills the list; any other code shows the empty view.
     */
    private void getAdvisorsbyPhonebook() {
        final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
        advisorsDataProvider.getadvisorsbyphonebook(new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                seekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> advisors, Object extraData) {
                if (responseCode == 200) {
                    prepareList(advisors);
                } else {
                    advisorsListView.setVisibility(View.GONE);
                    lnrEmpty.setVisibility(View.VISIBLE);
                    advisorsListView.setAdapter(null);
                }
            }
        });
    }

    /**
     * Runs a keyword search. The search panel is hidden once the call completes, whatever the
     * result.
     */
    private void getSearchAdvisors(String keyword) {
        final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
        advisorsDataProvider.getsearchadvisors(keyword, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                seekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> advisors, Object extraData) {
                lnrSearch.setVisibility(View.GONE);
                if (responseCode == 200) {
                    prepareList(advisors);
                } else {
                    // Unlike the other sources, a failed search only detaches the adapter: the
                    // list stays visible with no rows and the empty view stays hidden.
                    advisorsListView.setAdapter(null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login callback registered in initComponents would
        // never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the friend list with the given token, then asks the provider for the matching
     * advisors.
     */
    private void getFacebookFriends(AccessToken accessToken) {
        showProgressDialog("Getting Facebook Friends...", this, true);
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                hideProgressDialog();
                System.out.println("getFriendsData onCompleted" + jsonArray);
                try {
                    // The ids are read from the raw response's "data" array, not from the
                    // jsonArray argument. If the response carries no JSON object, the resulting
                    // exception lands in the catch block and shows the empty view.
                    JSONArray friends = response.getJSONObject().getJSONArray("data");
                    // An empty or missing friend array sends no request, so the list keeps
                    // whatever it showed before.
                    if (!(friends == null || friends.length() <= 0)) {
                        StringBuilder fbidBuilder = new StringBuilder();
                        for (int i = 0; i < friends.length(); i++) {
                            fbidBuilder.append(friends.getJSONObject(i).getString("id")).append(",");
                        }
                        // Drops the trailing comma; for example, friends with ids 11 and 22 give
                        // "11,22".
                        String fbIDs = fbidBuilder.toString().substring(0, fbidBuilder.toString().length() - 1);
                        final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
                        advisorsDataProvider.getadvisorsbyfacebook(fbIDs, new WebCallListener() {
                                    @Override
                                    public void onProgressUpdate(int progressCount) {
                                        seekBar.setProgress(progressCount);
                                    }

                                    @Override
                                    public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> advisors, Object extraData) {
                                        if (responseCode == 200) {
                                            prepareList(advisors);
                                        } else {
                                            advisorsListView.setVisibility(View.GONE);
                                            lnrEmpty.setVisibility(View.VISIBLE);
                                            advisorsListView.setAdapter(null);
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    advisorsListView.setVisibility(View.GONE);
                    lnrEmpty.setVisibility(View.VISIBLE);
                    advisorsListView.setAdapter(null);
                }
            }
        });
        // The requested fields must be set before executeAsync sends the request.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Posts the comma-separated ids. On 200, an OK dialog confirms the request was sent and its
     * button finishes the activity; any other code is passed to responseMessageHandler.
     */
    private void postAdvisors(String userIDs) {
        final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
        advisorsDataProvider.postadvisors(userIDs, new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                seekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> advisors, Object extraData) {
                if (responseCode == 200) {
                    LGOMUtilities.getOKDialog("", getString(R.string.advisor_request_sent), getString(R.string.ok), false,
                            new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                } else {
                    responseMessageHandler(responseCode, false);
                }
            }
        });
    }

    /**
     * Shows the message from a string resource named "code" plus the response code, e.g. "code404"
     * for 404, or code500's when no such resource exists. The boolean parameter is never read.
     */
    private void responseMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
        LGOMUtilities.getOKDialog(getString(R.string.add_advisors),
                LGOMUtilities.getResponseMessage(this, responseCode),
                getString(R.string.ok), false, new AlertNeutral() {
                    @Override
                    public void NeutralMathod(DialogInterface dialog, int id) {
                    }
                });
    }

    /**
     * Renders advisorsData directly, so the rows reflect prepareList's refill and every toggle of
     * "isChecked".
     */
    private class AdvisorsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return advisorsData.size();
        }

        @Override
        public Object getItem(int position) {
            return advisorsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, because the rows carry no stable numeric key
            // here.
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in the view's tag, so the child lookups happen
            // only when a row is first inflated.
            if (v == null) {
                v = LayoutInflater.from(LGOMAddAdvisorActivity.this).inflate(R.layout.lgom_advisors_listitem, null, false);
                holder = new ViewHolder();
                holder.mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
                holder.imgAdvisor = (ImageView) v.findViewById(R.id.imgAdvisor);
                holder.txtadvName = (LGOMTextView) v.findViewById(R.id.txtadvName);
                holder.txtadvLocation = (LGOMTextView) v.findViewById(R.id.txtadvLocation);
                holder.txtadvPostsHelpsCount = (LGOMTextView) v.findViewById(R.id.txtadvPostsHelpsCount);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            HashMap<String, String> value = advisorsData.get(position);
            // A checked row ("1", compared ignoring case) gets the selection colour; every other
            // value gets white.
            if (value.get("isChecked").equalsIgnoreCase("1")) {
                holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.select_color));
            } else {
                holder.mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // AQuery loads the avatar URL with memory and file caching, scaled to the device
            // width, with 0 as the fallback resource.
            aQuery.id(holder.imgAdvisor).image(value.get("avatar"), true, true, getDeviceWidth(), 0);
            holder.txtadvName.setText(value.get("name"));
            holder.txtadvLocation.setText(value.get("location"));
            // For example, helpCount "3" and totalPost "10" give "3 Helps / 10 Posts"; a missing
            // key prints "null".
            holder.txtadvPostsHelpsCount.setText(value.get("helpCount") + " Helps / " + value.get("totalPost") + " Posts");
            // Each bind attaches a new listener that captures this position. Tapping flips "0" to
            // "1" and any other value to "0", then notifyDataSetChanged redraws the backgrounds.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (advisorsData.get(position).get("isChecked").equalsIgnoreCase("0")) {
                        advisorsData.get(position).put("isChecked", "1");
                    } else {
                        advisorsData.get(position).put("isChecked", "0");
                    }
                    advisorsAdapter.notifyDataSetChanged();
                }
            });
            return v;
        }

        /**
         * Caches a row's child views so that getView skips the findViewById calls for recycled
         * rows.
         */
        class ViewHolder {
            LinearLayout mainLayout;
            ImageView imgAdvisor;
            LGOMTextView txtadvName, txtadvLocation, txtadvPostsHelpsCount;
        }
    }
}
