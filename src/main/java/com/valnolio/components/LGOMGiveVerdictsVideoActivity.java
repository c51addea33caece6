/*
 * Shows one video post so the user can vote yes or no on it or report it, with a countdown that
 * closes the screen when voting time runs out. The post arrives either as a map in the launching
 * intent, when IN_PUSH is "0", or by post id. In the second case it is fetched with the summary
 * provider, and the first result becomes POSTDATA. Both paths end in prepareVerdicts, which parses
 * the images list into IMAGES, loads the first image as the poster, starts the timer and sets the
 * caption. The vote and report dialogs read POSTDATA and IMAGES, and both share the isKeyboardopen
 * flag that decides whether a tap outside hides the keyboard or closes the dialog.
 */
package com.valnolio.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.HDSurfaceView;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMEditText;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.PostsDataProvider;
import com.valnolio.library.VerdictsSummeryProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * getHeaderView, getDeviceWidth and hidekeyboard are not defined in this class or imported, so
 * they come from LGOMMasterActivity.
 */
public class LGOMGiveVerdictsVideoActivity extends LGOMMasterActivity {

    private AQuery aQuery; // Imageloader

    private LGOMTextView txtCaption;
    private ImageView imgVideo, btnplaypause;
    private ImageButton btnno, btnyes, btnReport;
    /**
     * The video surface is INVISIBLE rather than GONE when playback stops or completes, so it
     * keeps its space in the layout.
     */
    private HDSurfaceView mPreview;
    private ProgressBar progress;
    /**
     * Set true when play starts and cleared on stop or completion; the play/pause click reads it
     * to choose which way to switch.
     */
    private boolean isrunning = false;
    private LGOMTextView txtTime;

    private PostsDataProvider postsDataProvider;
    private VerdictsSummeryProvider summeryProvider;


    /**
     * Post fields as string pairs. The keys read here are video, images, remainingTime, caption,
     * userID and postID. It stays null until the intent or the summary call supplies it.
     */
    private HashMap<String, String> POSTDATA = null;
    /**
     * Parsed from the JSON text under POSTDATA's images key. Only element 0 is used: its imagePath
     * for the poster and its imageID for the vote.
     */
    private JSONArray IMAGES = null;
    private CounterClass counter;

    /**
     * Launch mode from the intent. "0", in any case, means the post map came with the intent; any
     * other value means only IN_POSTID did.
     */
    private String IN_PUSH = "";
    private String IN_POSTID = "";

    /**
     * Shared by both dialogs. It is true after a touch on the message box or while the box holds
     * text, so a tap on the backdrop first only hides the keyboard and a later tap closes the
     * dialog.
     */
    private boolean isKeyboardopen = false;

    @Override
    public int setLayoutId() {
        return R.layout.lgom_view_post_video;
    }

    /**
     * getIntentData runs first, so IN_PUSH and POSTDATA are set before prepareViews branches on
     * them. The image loader and providers are also built here because prepareVerdicts and the
     * dialogs use them.
     */
    @Override
    public void initComponents() {
        // Get data from intent
        getIntentData();

        // Initialize Image loader
        aQuery = new AQuery(this);

        // Initialize Providers
        postsDataProvider = new PostsDataProvider(this);
        summeryProvider = new VerdictsSummeryProvider(this);

        // Typecast layout components
        txtCaption = (LGOMTextView) findViewById(R.id.txtCaption);
        imgVideo = (ImageView) findViewById(R.id.imgmainsingle);
        mPreview = (HDSurfaceView) findViewById(R.id.video_preview);
        btnplaypause = (ImageView) findViewById(R.id.btnplaypause);
        btnno = (ImageButton) findViewById(R.id.btnno);
        btnyes = (ImageButton) findViewById(R.id.btnyes);
        txtTime = (LGOMTextView) findViewById(R.id.txtTime);
        btnReport = (ImageButton) findViewById(R.id.btnReport);
        progress = (ProgressBar) findViewById(R.id.progress);

    }

    @Override
    public void prepareViews() {
        // Set header text
        LGOMTextView txt = (LGOMTextView) getHeaderView().findViewById(R.id.txtHeader);
        txt.setText(getString(R.string.give_verdict_header));

        // With "0" the post is already in POSTDATA. Otherwise it must be fetched first, and the
        // caption, poster and timer stay empty until that call returns 200.
        if (IN_PUSH.equalsIgnoreCase("0")) {

            // prepare verdicts
            prepareVerdicts();
        } else {
            // Get verdicts from server
            getVerdicts();

        }
    }

    @Override
    public void setActionListeners() {
        btnplaypause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop branch: hides the video surface, puts back the poster and vote buttons,
                // then stops playback.
                if (isrunning) {
                    isrunning = false;
                    mPreview.setVisibility(View.INVISIBLE);
                    imgVideo.setVisibility(View.VISIBLE);
                    btnyes.setVisibility(View.VISIBLE);
                    btnno.setVisibility(View.VISIBLE);
                    btnplaypause.setVisibility(View.VISIBLE);
                    mPreview.stopPlaying();

                } else if (POSTDATA != null) {
                    // Starting needs POSTDATA for the video URL. The vote and play buttons go
                    // away, and the spinner shows until onPrepared hides it.
                    isrunning = true;
                    imgVideo.setVisibility(View.GONE);
                    btnyes.setVisibility(View.GONE);
                    btnno.setVisibility(View.GONE);
                    mPreview.setVisibility(View.VISIBLE);
                    btnplaypause.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    // On the push path play does nothing until the summary call has loaded
                    // POSTDATA.
                    mPreview.play(POSTDATA.get("video"));
                }
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showreportdialog();
            }
        });

        // The yes and no buttons open the same dialog; only votetype differs, 0 for no and 1 for
        // yes.
        btnno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showyesnodialog(0);
            }
        });

        btnyes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showyesnodialog(1);
            }
        });

        // onPrepared hides the load spinner. onCompletion returns the screen to the same poster
        // state as the stop branch and clears isrunning, so the next click plays again.
        mPreview.setVideoListener(new HDSurfaceView.VideoListener() {

            @Override
            public void onPrepared() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onCompletion(MediaPlayer p) {

                isrunning = false;
                mPreview.setVisibility(View.INVISIBLE);
                imgVideo.setVisibility(View.VISIBLE);
                btnyes.setVisibility(View.VISIBLE);
                btnno.setVisibility(View.VISIBLE);
                btnplaypause.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so it neither keeps it alive nor finishes it later.
        if (counter != null) {
            counter.cancel();
        }
    }

    /**
     * POSTDATA is cast from the serializable extra only in mode "0"; IN_POSTID is read only in the
     * other mode.
     */
    private void getIntentData() {
        IN_PUSH = getIntent().getStringExtra("IN_PUSH");

        if (IN_PUSH.equalsIgnoreCase("0")) {
            POSTDATA = (HashMap<String, String>) getIntent().getSerializableExtra("IN_POSTDATA");
        } else {
            IN_POSTID = getIntent().getStringExtra("IN_POSTID");
        }
    }

    /**
     * Fills the screen from POSTDATA. Every step sits in one try, so a failure at any step skips
     * the rest. For example, bad images JSON leaves no poster, no timer and no caption.
     */
    private void prepareVerdicts() {

        try {
            // Set header text
            LGOMTextView txt = (LGOMTextView) getHeaderView().findViewById(R.id.txtHeader);
            txt.setText(getString(R.string.give_verdict_header));

            // Store Images array
            IMAGES = new JSONArray(POSTDATA.get("images"));

            // AQuery loads the first image with memory and file caching on and a target width
            // equal to the device width.
            aQuery.id(imgVideo).image(
                    IMAGES.getJSONObject(0).getString("imagePath"), true, true,
                    getDeviceWidth(), 0);

            // remainingTime is taken as seconds, so "90" gives 90000 ms. A non-numeric value
            // throws here, so no timer starts and the caption is not set.
            long milSecondsTimeRemaining = (Long.valueOf(POSTDATA.get("remainingTime")) * 1000);
            // Ticks every 100 ms, so the mm:ss display turns over close to each real second;
            // onFinish closes the activity.
            counter = new CounterClass(milSecondsTimeRemaining, 100);
            counter.start();

            txtCaption.setText(POSTDATA.get("caption"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the post by IN_POSTID behind a loading dialog whose bar follows the call's progress.
     * Any code other than 200 shows the matching message and leaves the screen unfilled.
     */
    private void getVerdicts() {
        final SeekBar seekBar = LGOMUtilities.getLoadingDialog();

        summeryProvider.getVerdictsSummery(IN_POSTID, new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                seekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> MainKeyValueList, Object extraData) {
                if (responseCode == 200) {
                    // Only the first map in the result is used as the post.
                    POSTDATA = MainKeyValueList.get(0);
                    // prepare verdicts
                    prepareVerdicts();
                } else {
                    responseMessageHandler(responseCode, false);
                }
            }
        });
    }

    /**
     * Report dialog: asks for a reason and sends it together with the userID and postID from
     * POSTDATA.
     */
    private void showreportdialog() {

        final Dialog dialog = new Dialog(LGOMGiveVerdictsVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.lgom_post_report_dialog);
        dialog.setCancelable(true);

        final LGOMEditText edtMessage = (LGOMEditText) dialog.findViewById(R.id.edtMessage);

        // Returning false lets the edit box still handle the touch, taking focus and placing the
        // cursor, after the flag is set.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With text present, a backdrop tap only hides the keyboard. Once the box is
                // emptied, a single tap hides the keyboard and dismisses the dialog.
                if (s.length() > 0) {
                    isKeyboardopen = true;
                } else {
                    isKeyboardopen = false;
                }
            }
        });

        // On close button
        LinearLayout lnrDialog = (LinearLayout) dialog.findViewById(R.id.lnrDialog);
        // The full-screen backdrop layout acts as the close area around the dialog content.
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

        // On Cancel button
        LGOMButton btnCancel = (LGOMButton) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // On Okay
        LGOMButton btnOk = (LGOMButton) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming rejects a blank or whitespace-only reason, but the untrimmed text is
                // what gets sent.
                if (edtMessage.getText().toString().trim().length() <= 0) {
                    edtMessage.setError(getString(R.string.validation_value_required));
                } else {

                    // The bar of this loading dialog is driven by the call's progress updates, or
                    // set to 100 in the catch below.
                    final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
                    try {
                        postsDataProvider.reportuser(POSTDATA.get("userID"), POSTDATA.get("postID"),
                                edtMessage.getText().toString(), new WebCallListener() {

                                    @Override
                                    public void onProgressUpdate(int progressCount) {
                                        seekBar.setProgress(progressCount);
                                    }

                                    @Override
                                    public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> MainKeyValueList,
                                            Object extraData) {
                                        // On success only the report dialog closes. The notice's
                                        // OK does nothing, so the screen stays open for voting.
                                        if (responseCode == 200) {
                                            dialog.dismiss();

                                            LGOMUtilities
                                                    .getOKDialog(
                                                            getString(R.string.give_verdict_header),
                                                            getString(R.string.post_reported_successfully),
                                                            getString(R.string.ok),
                                                            false,
                                                            new AlertNeutral() {

                                                                @Override
                                                                public void NeutralMathod(DialogInterface dialog,
                                                                        int id) {
                                                                }
                                                            });

                                        } else {
                                            responseMessageHandler(responseCode, false);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The post is not loaded, so nothing was sent.
                        seekBar.setProgress(100);
                        responseMessageHandler(404, false);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Vote dialog. votetype 1 is yes and 0 is no; it picks the title and message and is sent as
     * the string "1" or "0".
     */
    private void showyesnodialog(final int votetype) {

        final Dialog dialog = new Dialog(LGOMGiveVerdictsVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.lgom_vote_yesno_dialog);
        dialog.setCancelable(true);

        LGOMTextView txttitle = (LGOMTextView) dialog.findViewById(R.id.txttitle);
        LGOMTextView txtmessage = (LGOMTextView) dialog.findViewById(R.id.txtmessage);

        if (votetype == 1) {
            txttitle.setText(getString(R.string.vote_yes));
            txtmessage.setText(getString(R.string.vote_yes_message));
        } else {
            txttitle.setText(getString(R.string.vote_no));
            txtmessage.setText(getString(R.string.vote_no_message));
        }

        final LGOMEditText edtMessage = (LGOMEditText) dialog.findViewById(R.id.edtMessage);

        // Same touch and text handling as the report dialog, writing the same activity-wide
        // isKeyboardopen flag.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    isKeyboardopen = true;
                } else {
                    isKeyboardopen = false;
                }
            }
        });

        // On close button
        LinearLayout lnrDialog = (LinearLayout) dialog.findViewById(R.id.lnrDialog);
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

        // On Cancel button
        LGOMButton btnCancel = (LGOMButton) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // On Okay
        LGOMButton btnOk = (LGOMButton) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // As in the report dialog, whitespace-only text is rejected but the untrimmed text
                // is posted.
                if (edtMessage.getText().toString().trim().length() <= 0) {
                    edtMessage.setError(getString(R.string.validation_value_required));
                } else {

                    final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
                    // The vote is cast against the first image's imageID, not against postID.
                    try {
                        // IMAGES is only set by prepareVerdicts. If that step failed, this throws
                        // and the catch below closes the loading dialog and says so.
                        postsDataProvider.postvote(String.valueOf(votetype),
                                IMAGES.getJSONObject(0).getString("imageID"),
                                edtMessage.getText().toString(),
                                new WebCallListener() {

                                    @Override
                                    public void onProgressUpdate(int progressCount) {
                                        seekBar.setProgress(progressCount);
                                    }

                                    @Override
                                    public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> MainKeyValueList,
                                            Object extraData) {
                                        // Both 200 and 707 close the vote dialog and then finish
                                        // the activity when the notice's OK is pressed. 707 shows
                                        // the server's own message instead of a fixed string.
                                        if (responseCode == 200) {
                                            dialog.dismiss();

                                            LGOMUtilities
                                                    .getOKDialog(
                                                            getString(R.string.give_verdict_header),
                                                            getString(R.string.vote_given_successfully),
                                                            getString(R.string.ok),
                                                            false,
                                                            new AlertNeutral() {

                                                                @Override
                                                                public void NeutralMathod(DialogInterface dialog,
                                                                        int id) {
                                                                    finish();
                                                                }
                                                            });
                                        } else if (responseCode == 707) {
                                            dialog.dismiss();
                                            LGOMUtilities
                                                    .getOKDialog(
                                                            getString(R.string.give_verdict_header),
                                                            responseMessage,

                                                            getString(R.string.ok),
                                                            false,
                                                            new AlertNeutral() {

                                                                @Override
                                                                public void NeutralMathod(DialogInterface dialog,
                                                                        int id) {
                                                                    finish();
                                                                }
                                                            });
                                        } else {
                                            // Any other code leaves the vote dialog open, so the
                                            // user can try again.
                                            responseMessageHandler(responseCode, false);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The post is not loaded, so nothing was sent.
                        seekBar.setProgress(100);
                        responseMessageHandler(404, false);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * This looks up a string resource named "code" plus the response code, e.g. "code404"; a code
     * with no such resource shows code500's. The finishActivityOnConnectionProblem flag is not read
     * here.
     */
    private void responseMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
        // The notice title is the register header string for every caller in this class.
        LGOMUtilities
                .getOKDialog(
                        getString(R.string.register_header),
                        LGOMUtilities.getResponseMessage(this, responseCode), getString(R.string.ok),
                        false, new AlertNeutral() {

                            @Override
                            public void NeutralMathod(DialogInterface dialog, int id) {
                            }
                        });
    }

    /**
     * Countdown to the end of voting. onTick writes the remaining time to txtTime, and onFinish
     * closes the activity; onDestroy cancels it.
     */
    private class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remainder into whole minutes and leftover seconds. For 125400 ms, minutes
            // is 2 and seconds is 125 - 120 = 5.
            long diff = millisUntilFinished;
            long minutesLong = TimeUnit.MILLISECONDS.toMinutes(diff);
            long secondsLong = TimeUnit.MILLISECONDS.toSeconds(diff)
                    - TimeUnit.MINUTES.toSeconds(minutesLong);

            String m = String.valueOf(minutesLong);
            String s = String.valueOf(secondsLong);

            // Pads single digits, so that example shows "02:05". Minutes of 100 or more show all
            // their digits.
            if (m.length() <= 1) {
                m = "0" + m;
            }
            if (s.length() <= 1) {
                s = "0" + s;
            }
            txtTime.setText(m + ":" + s);
        }
    }
}
