/*
 * Shows a post to vote on and sends the advisor's verdict, or a report, to the server. The post
 * comes whole in the intent or, when IN_PUSH is not "0", is fetched by ID. Either way it lands in
 * POSTDATA, and prepareVerdicts draws the images, caption and countdown from it. Each yes/no
 * button opens a dialog that posts a vote for one image of IMAGES, and the report button opens a
 * dialog that reports the poster. Both dialogs share the isKeyboardopen flag to decide what a tap
 * outside the form does, and the countdown closes the screen when the remaining time reaches zero.
 */
package com.valnolio.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.common.LGOMUtilities;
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
 * Lets an advisor give a yes/no verdict with a message on a photo post, or on either image of a
 * compare post, before its time runs out; the post can also be reported.
 */
public class LGOMGiveVerdictsActivity extends LGOMMasterActivity {

    private AQuery aQuery; // Imageloader

    private LGOMTextView txtCaption;
    private ImageView imgmainsingle, imgmaincompare;
    private ImageButton btnno, btnyes, btnnocompare, btnyescompare, btnReport;
    private LinearLayout lnrcompare;
    private LGOMTextView txtTime;

    private PostsDataProvider postsDataProvider;
    private VerdictsSummeryProvider summeryProvider;

    /**
     * Post fields as strings, read by the keys images, compare, remainingTime, caption, userID and
     * postID. It comes from the intent or from the first row of the fetched summary, and stays
     * null until one of those fills it.
     */
    private HashMap<String, String> POSTDATA = null;
    /**
     * Parsed from POSTDATA's images entry. Each element carries imagePath and imageID; index 0 is
     * the main image and index 1 the compare image.
     */
    private JSONArray IMAGES = null;
    /**
     * Created only when prepareVerdicts reaches the remaining time, so it can still be null when
     * the screen is destroyed.
     */
    private CounterClass counter;

    /**
     * "0" means the intent holds the whole post; any other value means only IN_POSTID is given.
     */
    private String IN_PUSH = "";
    private String IN_POSTID = "";

    /**
     * Shared by both dialogs. A touch on the message field or non-empty text sets it, and an empty
     * field clears it. The dialog's outer area reads it to decide whether a tap only hides the
     * keyboard or also closes the dialog.
     */
    private boolean isKeyboardopen = false;

    @Override
    public int setLayoutId() {
        return R.layout.lgom_view_post;
    }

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
        imgmainsingle = (ImageView) findViewById(R.id.imgmainsingle);
        btnno = (ImageButton) findViewById(R.id.btnno);
        btnyes = (ImageButton) findViewById(R.id.btnyes);
        lnrcompare = (LinearLayout) findViewById(R.id.lnrcompare);
        imgmaincompare = (ImageView) findViewById(R.id.imgmaincompare);
        btnnocompare = (ImageButton) findViewById(R.id.btnnocompare);
        btnyescompare = (ImageButton) findViewById(R.id.btnyescompare);
        txtTime = (LGOMTextView) findViewById(R.id.txtTime);
        btnReport = (ImageButton) findViewById(R.id.btnReport);
    }

    @Override
    public void prepareViews() {
        // Set header text
        LGOMTextView txt = (LGOMTextView) getHeaderView().findViewById(R.id.txtHeader);
        txt.setText(getString(R.string.give_verdict_header));

        // IN_PUSH "0": the caller passed the whole post; otherwise only its ID, and the post is
        // fetched first.
        if (IN_PUSH.equalsIgnoreCase("0")) {
            prepareVerdicts();
        } else {
            getVerdicts();
        }
    }

    @Override
    public void setActionListeners() {
        btnReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showreportdialog();
            }
        });

        // The first pair votes on the first image, the second pair (compare posts) on the second.
        btnno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showyesnodialog(0, 0);
            }
        });

        btnyes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showyesnodialog(1, 0);
            }
        });

        btnnocompare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showyesnodialog(0, 1);
            }
        });

        btnyescompare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showyesnodialog(1, 1);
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

    private void getIntentData() {
        // IN_PUSH is read first because it decides which extra holds the post.
        IN_PUSH = getIntent().getStringExtra("IN_PUSH");

        if (IN_PUSH.equalsIgnoreCase("0")) {
            // The post map arrives as a Serializable extra, and the unchecked cast assumes string
            // keys and values.
            POSTDATA = (HashMap<String, String>) getIntent().getSerializableExtra("IN_POSTDATA");
        } else {
            IN_POSTID = getIntent().getStringExtra("IN_POSTID");
        }
    }

    private void prepareVerdicts() {

        // Any failure in this block, such as a missing key, bad JSON or a compare post with one
        // image, is caught and printed. The steps after the failing one, including the countdown
        // and caption, are then skipped.
        try {
            // Store Images array
            IMAGES = new JSONArray(POSTDATA.get("images"));

            // The main image loads with memory and file caching, downsampled to the device width.
            aQuery.id(imgmainsingle).image(IMAGES.getJSONObject(0).getString("imagePath"), true, true,
                    getDeviceWidth(), 0);

            // A compare post shows its second image with a yes/no pair of its own.
            if (POSTDATA.get("compare").equalsIgnoreCase("1")) {
                lnrcompare.setVisibility(View.VISIBLE);
                aQuery.id(imgmaincompare).image(IMAGES.getJSONObject(1).getString("imagePath"), true, true,
                        getDeviceWidth(), 0);
            } else {
                // A single-image post hides the compare row, so its two buttons cannot be pressed.
                lnrcompare.setVisibility(View.GONE);
            }

            // remainingTime is in seconds; the screen closes when it runs out.
            long milSecondsTimeRemaining = (Long.valueOf(POSTDATA.get("remainingTime")) * 1000);
            // Ticks every 100 ms. A remainingTime of "90" gives 90,000 ms, so the timer starts
            // near 01:30 and the screen closes about ninety seconds later.
            counter = new CounterClass(milSecondsTimeRemaining, 100);
            counter.start();

            txtCaption.setText(POSTDATA.get("caption"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getVerdicts() {
        final SeekBar seekBar = LGOMUtilities.getLoadingDialog();

        // Fetches the post summary by IN_POSTID; the rows come back as string maps.
        summeryProvider.getVerdictsSummery(IN_POSTID, new WebCallListener() {

            @Override
            public void onProgressUpdate(int progressCount) {
                seekBar.setProgress(progressCount);
            }

            @Override
            public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> MainKeyValueList, Object extraData) {
                if (responseCode == 200) {
                    // Only the first row is used. It replaces POSTDATA and then takes the same
                    // drawing path as a post passed in the intent.
                    POSTDATA = MainKeyValueList.get(0);
                    // prepare verdicts
                    prepareVerdicts();
                } else {
                    // On failure nothing is drawn and no countdown starts, so the screen stays
                    // open without a timer.
                    responseMessageHandler(responseCode, false);
                }
            }
        });
    }

    private void showreportdialog() {

        // A full-screen translucent dialog without a title bar; setCancelable(true) lets back
        // close it.
        final Dialog dialog = new Dialog(LGOMGiveVerdictsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.lgom_post_report_dialog);
        dialog.setCancelable(true);

        final LGOMEditText edtMessage = (LGOMEditText) dialog.findViewById(R.id.edtMessage);

        edtMessage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isKeyboardopen = true;
                }
                // Returning false leaves the touch unconsumed, so the field still takes focus and
                // opens the keyboard.
                return false;
            }
        });

        // Only afterTextChanged reacts; the other two callbacks are empty.
        edtMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text marks the keyboard closed even if it is still shown, so the
                // next outer tap dismisses the dialog.
                if (s.length() > 0) {
                    isKeyboardopen = true;
                } else {
                    isKeyboardopen = false;
                }
            }
        });

        // On close button: the first tap hides the keyboard, the next one closes the dialog
        LinearLayout lnrDialog = (LinearLayout) dialog.findViewById(R.id.lnrDialog);
        lnrDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isKeyboardopen) {
                    isKeyboardopen = false;
                    hidekeyboard(edtMessage);
                } else {
                    // The keyboard is hidden before dismissing so it does not stay up over the
                    // screen once the dialog is gone.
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
                // Cancel dismisses without hiding the keyboard, unlike a tap on the outer area.
                dialog.dismiss();
            }
        });

        // On Okay
        LGOMButton btnOk = (LGOMButton) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming rejects a whitespace-only message, but the text sent below is the
                // untrimmed one.
                if (edtMessage.getText().toString().trim().length() <= 0) {
                    edtMessage.setError(getString(R.string.validation_value_required));
                } else {

                    // The loading bar is shown before the request, and the provider's progress
                    // callbacks move it.
                    final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
                    try {
                        // The report names the post's owner by userID together with postID and the
                        // typed message.
                        postsDataProvider.reportuser(POSTDATA.get("userID"), POSTDATA.get("postID"),
                                edtMessage.getText().toString(), new WebCallListener() {

                                    @Override
                                    public void onProgressUpdate(int progressCount) {
                                        seekBar.setProgress(progressCount);
                                    }

                                    @Override
                                    public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> MainKeyValueList,
                                            Object extraData) {
                                        if (responseCode == 200) {
                                            dialog.dismiss();

                                            // Unlike a vote, a successful report leaves the screen
                                            // open, because the OK callback does nothing.
                                            LGOMUtilities.getOKDialog(getString(R.string.give_verdict_header),
                                                    getString(R.string.post_reported_successfully), getString(R.string.ok), false,
                                                    new AlertNeutral() {

                                                        @Override
                                                        public void NeutralMathod(DialogInterface dialog, int id) {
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
                        // 404 is passed only to pick a message; no server reply produced it.
                        responseMessageHandler(404, false);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * votetype 1 is a yes verdict, 0 a no; imageIndex is the position in IMAGES of the image the
     * verdict is given on (1 only on a compare post).
     */
    private void showyesnodialog(final int votetype, final int imageIndex) {

        final Dialog dialog = new Dialog(LGOMGiveVerdictsActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.lgom_vote_yesno_dialog);
        dialog.setCancelable(true);

        LGOMTextView txttitle = (LGOMTextView) dialog.findViewById(R.id.txttitle);
        LGOMTextView txtmessage = (LGOMTextView) dialog.findViewById(R.id.txtmessage);

        // The title and prompt follow the verdict: 1 shows the yes texts, and any other value
        // shows the no texts.
        if (votetype == 1) {
            txttitle.setText(getString(R.string.vote_yes));
            txtmessage.setText(getString(R.string.vote_yes_message));
        } else {
            txttitle.setText(getString(R.string.vote_no));
            txtmessage.setText(getString(R.string.vote_no_message));
        }

        final LGOMEditText edtMessage = (LGOMEditText) dialog.findViewById(R.id.edtMessage);

        edtMessage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isKeyboardopen = true;
                }
                // As in the report dialog, returning false lets the field handle the touch itself.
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

        // On close button: the first tap hides the keyboard, the next one closes the dialog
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
                // Same check as the report: a message is required, and blank input only sets an
                // error on the field.
                if (edtMessage.getText().toString().trim().length() <= 0) {
                    edtMessage.setError(getString(R.string.validation_value_required));
                } else {

                    final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
                    try {
                        // votetype is sent as "1" or "0", and the image is named by the imageID at
                        // imageIndex in IMAGES. If the post never loaded, IMAGES is null and the
                        // call ends in the catch below.
                        postsDataProvider.postvote(String.valueOf(votetype),
                                IMAGES.getJSONObject(imageIndex).getString("imageID"),
                                edtMessage.getText().toString(),
                                new WebCallListener() {

                                    @Override
                                    public void onProgressUpdate(int progressCount) {
                                        seekBar.setProgress(progressCount);
                                    }

                                    @Override
                                    public void onCallComplete(int responseCode, String responseMessage, ArrayList<HashMap<String, String>> MainKeyValueList,
                                            Object extraData) {
                                        if (responseCode == 200) {
                                            // After a successful vote, the OK button also finishes
                                            // the activity.
                                            dialog.dismiss();

                                            LGOMUtilities.getOKDialog(getString(R.string.give_verdict_header),
                                                    getString(R.string.vote_given_successfully), getString(R.string.ok), false,
                                                    new AlertNeutral() {

                                                        @Override
                                                        public void NeutralMathod(DialogInterface dialog, int id) {
                                                            finish();
                                                        }
                                                    });
                                        } else if (responseCode == 707) {
                                            // A 707 reply also ends with the screen closed once OK
                                            // is pressed.
                                            dialog.dismiss();
                                            // The server's message says why the vote was refused.
                                            LGOMUtilities.getOKDialog(getString(R.string.give_verdict_header),
                                                    responseMessage, getString(R.string.ok), false,
                                                    new AlertNeutral() {

                                                        @Override
                                                        public void NeutralMathod(DialogInterface dialog, int id) {
                                                            finish();
                                                        }
                                                    });
                                        } else {
                                            // Any other code leaves the vote dialog open, so
                                            // pressing OK in it sends the vote again.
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
     * Shows the "code" + responseCode string of the given response code.
     */
    private void responseMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
        // The message text is looked up from responseCode. The OK callback is empty, so the screen
        // and any open dialog stay as they are.
        LGOMUtilities.getOKDialog(getString(R.string.register_header),
                LGOMUtilities.getResponseMessage(this, responseCode),
                getString(R.string.ok), false, new AlertNeutral() {

                    @Override
                    public void NeutralMathod(DialogInterface dialog, int id) {
                    }
                });
    }

    /**
     * Counts down the remaining time as mm:ss and closes the screen when it reaches zero.
     */
    private class CounterClass extends CountDownTimer {
        /**
         * millisInFuture is the full remaining time, and countDownInterval is the tick period, 100
         * ms here.
         */
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Time is up, so the screen closes.
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long diff = millisUntilFinished;
            // For 125,400 ms left, minutes is 2 and seconds is 125 minus 120, which is 5, so the
            // text reads 02:05. Past 99 minutes the minute part grows to three digits.
            long minutesLong = TimeUnit.MILLISECONDS.toMinutes(diff);
            long secondsLong = TimeUnit.MILLISECONDS.toSeconds(diff)
                    - TimeUnit.MINUTES.toSeconds(minutesLong);

            String m = String.valueOf(minutesLong);
            String s = String.valueOf(secondsLong);

            // Single digits get a leading zero, so each part is at least two characters wide.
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
