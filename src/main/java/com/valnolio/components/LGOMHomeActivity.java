/*
 * Shows the home screen: a list of posts from the server, a badge row for pending requests, bottom
 * tabs, and a dialog for sending an alert. onResume either shows a one-time preview dialog or
 * calls getPosts. The preview's "Got it" button also leads to getPosts. getPosts fetches once with
 * a loading bar, then calls initializeLivePostsTimer, which repeats the same fetch on a Timer.
 * Every response goes through the same branches into prepareList, preparebadgeView and
 * preparependingverdictsview. isInFront and livepoststimer together ensure only one timer exists,
 * and only between resume and pause. postsData is the single list that PostsAdapter reads from.
 */
package com.valnolio.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.caching.LGOMCaching;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMEditText;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.PostsDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LGOMHomeActivity extends LGOMHomeMaster {
    private ListView postsListView;
    private LinearLayout btnAlert;
    private LinearLayout btnAdvisors;
    private LinearLayout lnrpendingrequests;
    private ImageView imgAlert;
    private ImageView imgAdvisors;
    private Button btnCamera;
    private ImageButton btninvitefrnds;
    private LinearLayout emptyLayout;
    private View listHeader;
    private PostsAdapter postsAdapter;
    /**
     * IN_PUSH keeps "0" unless the launching intent carries the extra. prepareViews shows the push
     * message dialog only when IN_PUSH is "1".
     */
    private String IN_PUSH = "0", IN_PUSH_MESSAGE = "";
    private PostsDataProvider postsDataProvider;
    /**
     * Non-null means polling is scheduled. Every path that stops polling sets it back to null,
     * because initializeLivePostsTimer refuses to start while it is non-null.
     */
    private Timer livepoststimer;
    private AQuery aQuery;
    private LGOMCaching iCaching;
    /**
     * This one list object is shared with PostsAdapter. prepareList refills it in place and never
     * reassigns it, so the adapter always sees the latest posts.
     */
    private ArrayList<HashMap<String, String>> postsData = new ArrayList<HashMap<String, String>>();
    /**
     * In the alert dialog, this decides whether a tap on the backdrop only hides the keyboard
     * (true) or closes the dialog (false).
     */
    private boolean isKeyboardopen = false;
    /**
     * True from resume to pause; polling starts only then.
     */
    private boolean isInFront = false;
    /**
     * Holds the last preview dialog created, so showpreviewdialog can tell whether one is already
     * on screen.
     */
    private Dialog previewDialog;

    @Override
    public int setLayoutId() {
        return R.layout.lgom_home;
    }

    @Override
    protected void onResume() {
        // isInFront is set before any fetch starts, because initializeLivePostsTimer does nothing
        // while it is false. Any leftover timer is cleared so that only the fetch started here can
        // start polling.
        super.onResume();
        isInFront = true;
        if (livepoststimer != null) {
            livepoststimer.cancel();
            livepoststimer = null;
        }
        // Until "Got it" is pressed in the preview, "homefirstvisit" stays false. Each resume then
        // shows the preview and fetches nothing.
        if (SmartApplication.readSharedPreferences().getBoolean("homefirstvisit", false) == false) {
            showpreviewdialog();
        } else {
            getPosts();
        }
    }

    @Override
    public void initComponents() {
        // Intent extras are read first, so IN_PUSH and IN_PUSH_MESSAGE are ready when prepareViews
        // checks them.
        getIntentData();
        aQuery = new AQuery(LGOMHomeActivity.this);
        postsDataProvider = new PostsDataProvider(LGOMHomeActivity.this);
        iCaching = new LGOMCaching(LGOMHomeActivity.this);
        // The empty message and the invite button are inside this header, not the list rows. They
        // scroll with the list and stay visible while no posts adapter is set.
        listHeader = LayoutInflater.from(LGOMHomeActivity.this).inflate(R.layout.lgom_home_listheader, null);
        emptyLayout = (LinearLayout) listHeader.findViewById(R.id.emptyLayout);
        btninvitefrnds = (ImageButton) listHeader.findViewById(R.id.btninvitefrnds);
        postsListView = (ListView) findViewById(R.id.postsListView);
        // The header is added before any adapter is set. With a header present, ListView wraps
        // whatever is set, even null, in a HeaderViewListAdapter, and prepareList casts
        // getAdapter() on that basis. Passing false makes the header unselectable.
        postsListView.addHeaderView(listHeader, null, false);
        btnCamera = (Button) findViewById(R.id.btnCamera);
        btnAlert = (LinearLayout) findViewById(R.id.btnAlert);
        btnAdvisors = (LinearLayout) findViewById(R.id.btnAdvisors);
        imgAlert = (ImageView) findViewById(R.id.imgAlert);
        imgAdvisors = (ImageView) findViewById(R.id.imgAdvisors);
        lnrpendingrequests = (LinearLayout) findViewById(R.id.lnrpendingrequests);
        postsListView.setAdapter(null);
    }

    @Override
    public void prepareViews() {
        if (IN_PUSH.equalsIgnoreCase("1")) {
            // The dialog only dismisses itself; it triggers no fetch or navigation.
            LGOMUtilities.getConfirmOKDialog(getString(R.string.notifications_header), IN_PUSH_MESSAGE, getString(R.string.ok), true, new AlertNeutral() {
                @Override
                public void NeutralMathod(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void setActionListeners() {
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the add-post screen opens, shared preferences are set to normal mode and
                // compare mode is turned off.
                SmartApplication.writeSharedPreferences("incomparemode", false);
                SmartApplication.writeSharedPreferences("innormalmode", true);
                loadNew(LGOMAddPost1Activity.class, LGOMHomeActivity.this, false);
            }
        });
        btnAdvisors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab turns red with a white icon, then both are restored 50 ms later, just
                // before the advisors screen opens, so the press is briefly visible.
                btnAdvisors.setBackgroundResource(R.drawable.bottom_tab_red);
                imgAdvisors.setBackgroundResource(R.drawable.bottom_tab_advisors_white);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnAdvisors.setBackgroundResource(R.drawable.bottom_tab_white);
                        imgAdvisors.setBackgroundResource(R.drawable.bottom_tab_advisors);
                        loadNew(LGOMMyAdvisorsActivity.class, LGOMHomeActivity.this, false);
                    }
                }, 50);
            }
        });
        btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 50 ms flash as the advisors tab. Here the delayed step opens the send-alert
                // dialog instead of a new screen.
                btnAlert.setBackgroundResource(R.drawable.bottom_tab_red);
                imgAlert.setBackgroundResource(R.drawable.bottom_send_alert_white);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnAlert.setBackgroundResource(R.drawable.bottom_tab_white);
                        imgAlert.setBackgroundResource(R.drawable.bottom_send_alert);
                        showsendalertdialog();
                    }
                }, 50);
            }
        });
        btninvitefrnds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNew(LGOMAddAdvisorActivity.class, LGOMHomeActivity.this, false);
            }
        });
    }

    private void getIntentData() {
        try {
            // A missing extra falls back to "0" or "". The exception handler keeps both fields at
            // their defaults if reading the intent fails.
            IN_PUSH = getIntent().getStringExtra("IN_PUSH") == null ? "0"
                    : getIntent().getStringExtra("IN_PUSH");
            IN_PUSH_MESSAGE = getIntent().getStringExtra("IN_PUSH_MESSAGE") == null ? ""
                    : getIntent().getStringExtra("IN_PUSH_MESSAGE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeLivePostsTimer() {
        // Polls only while the screen is in front, with one task: a fetch that ends after a pause,
        // or after another fetch has already started polling, schedules nothing.
        if (!isInFront || livepoststimer != null) {
            return;
        }
        livepoststimer = new Timer();
        // Delay 0 and period 10 * 1000 ms. The first poll runs as soon as the timer is created,
        // right after getPosts completes, and each later poll follows 10000 ms after the one
        // before.
        livepoststimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick starts a new request with no loading bar, so background refreshes do
                // not interrupt the user.
                postsDataProvider.getposts(new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int progressCount) {

                    }

                    @Override
                    public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> postList, Object responseData) {
                        // Each preference helper has its own try, so a missing "pendingRequest" or
                        // "isVerdict" key cannot stop the list update. If "posts" is missing or
                        // fails to parse, the outer catch shows the empty state.
                        if (responseCode == 200) {

                            try {
                                JSONObject result = (JSONObject) responseData;
                                try {
                                    preparebadgeView(result.getString("pendingRequest"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    preparependingverdictsview(result.getString("isVerdict"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                prepareList(iCaching.parseData(result.getJSONArray("posts")));
                            } catch (Exception e) {
                                e.printStackTrace();
                                postsListView.setAdapter(null);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (responseCode == 204) {
                            postsListView.setAdapter(null);
                            emptyLayout.setVisibility(View.VISIBLE);
                            try {
                                JSONObject result = (JSONObject) responseData;
                                try {
                                    System.out.println("DATA" + result);
                                    preparebadgeView(result.getString("pendingRequest"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    preparependingverdictsview(result.getString("isVerdict"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any other response code shows the empty state silently; polling
                            // shows no error dialog.
                            postsListView.setAdapter(null);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        }, 0, (10 * 1000));
    }

    /**
     * One-shot fetch with a loading bar. The polling timer is started on every outcome, including
     * errors, so a failed first load is retried 10 seconds later, if the screen is still in front.
     */
    private void getPosts() {
        // onProgressUpdate below feeds this bar with the progress of the call.
        final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
        postsDataProvider.getposts(new WebCallListener() {
            @Override
            public void onProgressUpdate(int progressCount) {
                seekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> postList, Object responseData) {
                if (responseCode == 200) {

                    try {
                        JSONObject result = (JSONObject) responseData;
                        try {
                            preparebadgeView(result.getString("pendingRequest"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            preparependingverdictsview(result.getString("isVerdict"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty "posts" array that still parses reaches prepareList as a list,
                        // not null.
                        prepareList(iCaching.parseData(result.getJSONArray("posts")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        postsListView.setAdapter(null);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else if (responseCode == 204) {
                    postsListView.setAdapter(null);
                    emptyLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONObject result = (JSONObject) responseData;
                        try {
                            preparebadgeView(result.getString("pendingRequest"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            preparependingverdictsview(result.getString("isVerdict"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    postsListView.setAdapter(null);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                // Runs after every branch. It stays a no-op if the screen paused during the fetch
                // or a timer is already running.
                initializeLivePostsTimer();
            }
        });
    }

    /**
     * A null list clears the adapter and shows the empty message. A non-null but empty list hides
     * the empty message and shows zero rows. For example, a list of size 0 leaves only the header
     * with the invite button.
     */
    public void prepareList(ArrayList<HashMap<String, String>> postList) {
        if (postList != null) {
            emptyLayout.setVisibility(View.GONE);
            // Clearing and refilling the same list keeps PostsAdapter bound to the current data.
            postsData.clear();
            postsData.addAll(postList);
            // The adapter already shown is refreshed in place, so a poll keeps the scroll position.
            if (postsAdapter != null
                    && ((HeaderViewListAdapter) postsListView.getAdapter()).getWrappedAdapter() == postsAdapter) {
                postsAdapter.notifyDataSetChanged();
            } else {
                postsAdapter = new PostsAdapter();
                postsListView.setAdapter(postsAdapter);
            }
        } else {
            postsListView.setAdapter(null);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The "ispendingrequest" flag only ever becomes true here; "0" or an empty value never clears
     * it. For example, a response of "3" sets the flag and shows the row. A later "0" still shows
     * the row, because the flag read below remains true.
     */
    private void preparebadgeView(String pendingrequests) {
        try {
            if (!TextUtils.isEmpty(pendingrequests)) {
                if (!pendingrequests.equals("0")) {
                    SmartApplication.writeSharedPreferences("ispendingrequest", true);
                    lnrpendingrequests.setVisibility(View.VISIBLE);
                }
            }
            // Visibility follows the stored flag, not only this response, so a flag set elsewhere
            // also shows the row.
            if (SmartApplication.readSharedPreferences().getBoolean("ispendingrequest", false)) {
                lnrpendingrequests.setVisibility(View.VISIBLE);
            } else {
                lnrpendingrequests.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a non-empty value other than "0" sets "ispendingverdicts" and calls notifysidemenu.
     * Other values change nothing, and nothing here clears the flag.
     */
    private void preparependingverdictsview(String pendingverdicts) {
        try {
            if (!TextUtils.isEmpty(pendingverdicts)) {
                if (!pendingverdicts.equals("0")) {
                    SmartApplication.writeSharedPreferences("ispendingverdicts", true);
                    notifysidemenu();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showpreviewdialog() {
        // Coming back before "Got it" keeps the preview already shown instead of adding another.
        if (previewDialog != null && previewDialog.isShowing()) {
            return;
        }
        // The field is set before show, so a resume while this dialog is open hits the early
        // return above.
        final Dialog dialog = new Dialog(LGOMHomeActivity.this, R.style.lgomfullscreendialog);
        previewDialog = dialog;
        dialog.setContentView(R.layout.lgom_home_preview);
        ImageButton btnGotit = (ImageButton) dialog.findViewById(R.id.btnGotit);
        btnGotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is written before getPosts, so later resumes skip the preview and fetch
                // directly.
                SmartApplication.writeSharedPreferences("homefirstvisit", true);
                getPosts();
            }
        });
        dialog.show();
    }

    private void showsendalertdialog() {
        final Dialog dialog = new Dialog(LGOMHomeActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.lgom_send_alert_dialog);
        dialog.setCancelable(true);
        final LGOMEditText edtMessage = (LGOMEditText) dialog.findViewById(R.id.edtMessage);
        // Pressing the field marks the keyboard as open. Returning false lets the edit text still
        // handle the touch normally for focus and cursor.
        edtMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isKeyboardopen = true;
                }
                return false;
            }
        });
        edtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit, the flag follows whether the text is empty. Deleting all text
                // marks it closed even if the keyboard is still up, so the next backdrop tap
                // closes the dialog.
                if (s.length() > 0) {
                    isKeyboardopen = true;
                } else {
                    isKeyboardopen = false;
                }
            }
        });
        LinearLayout lnrDialog = (LinearLayout) dialog.findViewById(R.id.lnrDialog);
        // With the flag true, the first backdrop tap only hides the keyboard and clears the flag,
        // and a second tap closes the dialog. With the flag false, one tap hides the keyboard and
        // closes the dialog.
        lnrDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyboardopen) {
                    isKeyboardopen = false;
                    hidekeyboard(edtMessage);
                } else {
                    hidekeyboard(edtMessage);
                    dialog.dismiss();
                }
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
                // The current text is sent as the alert. On 200 the dialog closes and a
                // confirmation appears. On 400 it closes and the server's errorMessage is shown.
                // On any other code the dialog stays open and responseMessageHandler shows the
                // code's message.
                final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
                postsDataProvider.sendalert(edtMessage.getText().toString(), new WebCallListener() {
                    @Override
                    public void onProgressUpdate(int progressCount) {
                        seekBar.setProgress(progressCount);
                    }

                    @Override
                    public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> postList, Object responseData) {
                        if (responseCode == 200) {
                            dialog.dismiss();
                            LGOMUtilities.getOKDialog("", getString(R.string.send_alert_successfully), getString(R.string.ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int id) {

                                }
                            });
                        } else if (responseCode == 400) {
                            dialog.dismiss();
                            LGOMUtilities.getOKDialog("", errorMessage, getString(R.string.ok), false, new AlertNeutral() {
                                @Override
                                public void NeutralMathod(DialogInterface dialog, int id) {

                                }
                            });
                        } else {
                            responseMessageHandler(responseCode, true);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isInFront is cleared here, so a getPosts response that arrives after pause cannot start
        // a new timer.
        isInFront = false;
        if (livepoststimer != null) {
            livepoststimer.cancel();
            livepoststimer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The same cancel is repeated in onStop and onDestroy. The null check makes repeats
        // harmless, and the timer ends whichever of these callbacks runs.
        if (livepoststimer != null) {
            livepoststimer.cancel();
            livepoststimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (livepoststimer != null) {
            livepoststimer.cancel();
            livepoststimer = null;
        }
    }

    private void responseMessageHandler(int responseCode,
                                        final boolean finishActivityOnConnectionProblem) {
        // Looks up a string resource named "code" + responseCode, for example "code500"; a code
        // with no such resource shows code500's. finishActivityOnConnectionProblem is not read.
        LGOMUtilities.getOKDialog("", LGOMUtilities.getResponseMessage(this, responseCode), getString(R.string.ok), false, new AlertNeutral() {
            @Override
            public void NeutralMathod(DialogInterface dialog, int id) {

            }
        });
    }

    /**
     * Rows come straight from postsData. Row ids are just positions, so an id does not follow a
     * post when the list is refilled in a different order.
     */
    private class PostsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return postsData.size();
        }

        @Override
        public Object getItem(int position) {
            return postsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Layouts are inflated only for new rows. Recycled rows reuse the holder stored in the
            // view tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(LGOMHomeActivity.this).inflate(R.layout.lgom_posts_listitem, null, false);
                holder = new ViewHolder();
                holder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser);
                holder.txtuserName = (LGOMTextView) convertView.findViewById(R.id.txtuserName);
                holder.txtuserLocation = (LGOMTextView) convertView.findViewById(R.id.txtuserLocation);
                holder.txttime = (LGOMTextView) convertView.findViewById(R.id.txttime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HashMap<String, String> value = postsData.get(position);
            // AQuery loads the avatar with memory and file caching enabled, sized to the device
            // width, and with 0 as the fallback resource id.
            aQuery.id(holder.imgUser).image(value.get("postUserAvatar"), true, true, getDeviceWidth(), 0);
            holder.txtuserName.setText(value.get("userName"));
            holder.txtuserLocation.setText(value.get("location"));

            // "remainingTime" must be a whole number of seconds; otherwise Long.valueOf throws
            // while the row is drawn.
            long remainSec = Long.valueOf(value.get("remainingTime"));
            // Hours are dropped and only minutes within the hour and seconds remain. For example,
            // 3725 s gives 62 - 1*60 = 2 minutes and 3725 - 62*60 = 5 seconds, displayed as
            // "02:05".
            long minute = TimeUnit.SECONDS.toMinutes(remainSec) - TimeUnit.SECONDS.toHours(remainSec) * 60;
            long second = TimeUnit.SECONDS.toSeconds(remainSec) - TimeUnit.SECONDS.toMinutes(remainSec) * 60;

            String minutes, seconds;
            // Single-digit values get a leading zero, so 5 becomes "05" and 12 stays "12".
            if (String.valueOf(minute).length() <= 1) {
                minutes = "0" + String.valueOf(minute);
            } else {
                minutes = String.valueOf(minute);
            }
            if (String.valueOf(second).length() <= 1) {
                seconds = "0" + String.valueOf(second);
            } else {
                seconds = String.valueOf(second);
            }
            holder.txttime.setText(minutes + ":" + seconds);
            // The click listener is set again on every bind, so a recycled row opens the post now
            // at its position. Both branches pass the full post map as "IN_POSTDATA" with
            // "IN_PUSH" set to "0".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (value.get("hasVideo").equalsIgnoreCase("1")) {
                        try {
                            loadNew(LGOMGiveVerdictsVideoActivity.class, LGOMHomeActivity.this, false, "IN_PUSH", "0", "IN_POSTDATA", value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            loadNew(LGOMGiveVerdictsActivity.class, LGOMHomeActivity.this, false, "IN_PUSH", "0", "IN_POSTDATA", value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the four views found once per inflated row, so getView can refill them without
         * searching the layout again.
         */
        class ViewHolder {
            ImageView imgUser;
            LGOMTextView txtuserName;
            LGOMTextView txtuserLocation;
            LGOMTextView txttime;
        }
    }
}
