/*
 * Shows a post while it gathers votes, with a progress bar, a countdown label, a live vote count
 * and an ad image. prepareViews fetches the post summary; a 200 reply sets the voting times and
 * starts CounterClass. On each tick CounterClass moves the bar and the mm:ss label, and its first
 * tick starts a ten-second poll of the vote count. At the end it opens a resend, compare or
 * summary screen, or posts a notification when LGOMUtilities.mSmartAndroidActivity holds another
 * activity. prepareViews uses the provider and views set up in initComponents, so it must run
 * after it.
 */
package com.valnolio.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valnolio.R;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.VerdictsSummeryProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class LGOMVerdictsCollectVoteActivity extends LGOMMasterActivity {

	@SuppressWarnings("unused")
	private final String TAG = LGOMVerdictsCollectVoteActivity.class.getSimpleName();

	/**
	 * adURL starts empty and is filled only when the ad JSON parses; the click listener relies on
	 * that.
	 */
	private String postID = "", advertize = "", adURL = "";
	private ImageView imgVerdicts, imgAdvertize, imgSideMenu;
	private LGOMTextView txtVoteCount;
	private TextView txtTimeCount;
	/**
	 * Both are milliseconds: timeVoteing is the full voting window and timeRemain the part still
	 * left when the summary arrived.
	 */
	private long timeVoteing, timeRemain;
	private ProgressBar progressBar;
	/**
	 * True when the post has more than one image, which later picks the compare screen over the
	 * summary screen.
	 */
	private boolean isCompare = false;
	private VerdictsSummeryProvider summeryProvider;
	private AQuery aQuery;
	/**
	 * First record of the summary reply; it is handed to CounterClass and sent on to the resend
	 * screen when no votes arrive.
	 */
	private HashMap<String, String>	hash;	

	@Override
	public int setLayoutId() {
		return R.layout.lgom_verdicts_summery;
	}

	@Override
	public void initComponents() {
		aQuery = new AQuery(this);
		summeryProvider = new VerdictsSummeryProvider(this);
		// Both extras are read by resource-string keys; advertize is expected to be a JSON object
		// string with url and image fields.
		postID = getIntent().getStringExtra(getString(R.string.key_verdict_post_id));
		advertize = getIntent().getStringExtra(getString(R.string.key_verdict_advertize));
		imgVerdicts = (ImageView) findViewById(R.id.lgom_verdicts_summery_img_taken);
		progressBar = (ProgressBar) findViewById(R.id.lgom_verdicts_summery_circularProgressbar);
		txtVoteCount = (LGOMTextView) findViewById(R.id.lgom_verdicts_summery_txt_count);
		txtTimeCount = (TextView) findViewById(R.id.lgom_verdicts_summery_txt_time);
		imgAdvertize = (ImageView) findViewById(R.id.lgom_verdicts_summery_img_advertize);
		((ListView) findViewById(R.id.lgom_verdicts_summery_list)).setVisibility(View.GONE);
		imgAdvertize.setVisibility(View.VISIBLE);
	}

	@Override
	public void prepareViews() {
		((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.screen_name_collecting_votes));
		imgSideMenu = ((ImageView) getHeaderView().findViewById(R.id.imgSideMenu));
		imgSideMenu.setVisibility(View.INVISIBLE);
		// The loading bar's progress follows the provider's progress updates below.
		final SeekBar seekBar =LGOMUtilities.getLoadingDialog();
		summeryProvider.getVerdictsSummery(postID, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int status, String message, ArrayList<HashMap<String, String>> records, Object data) {
				// Any other status leaves the screen with no countdown, images or ad.
				if (status == 200) {
					try {
						hash = records.get(0);
						JSONArray arrImages = new JSONArray(hash.get("images"));
					if (arrImages.length() > 1){
						isCompare = true;
					}
						// The server sends seconds. For example, votingTime 300 and remainingTime
						// 120 give 300000 and 120000 ms, so intProgress is 180000, the bar shows
						// 60%, and the side menu is shown at once.
						timeVoteing = Long.valueOf(hash.get("votingTime"))*1000;
						timeRemain = Long.valueOf(hash.get("remainingTime"))*1000;
						int intProgress = (int) (timeVoteing-timeRemain);
						
						// Counts down the remaining time only, ticking every 100 ms; CounterClass
						// gets its own copies of postID, hash and isCompare for routing at the
						// end.
						CounterClass counterClass = new CounterClass(timeRemain, 100,postID,hash,isCompare);
						// The bar's scale is the whole voting window in ms, so progress is always
						// elapsed time.
						progressBar.setMax((int)timeVoteing);
						progressBar.setProgress(intProgress);
						counterClass.start();
						// The side menu becomes available once 30 seconds of voting have passed
						if (intProgress >= 30000) {
							imgSideMenu.setVisibility(View.VISIBLE);
						}
						
						aQuery.cache(arrImages.getJSONObject(0).getString("imagePath"), 0);
						// The first image is the one shown, fetched with memory and file caching
						// and sized to the device width; the callback sets the bitmap only on HTTP
						// 200.
						aQuery.id(imgVerdicts).image(arrImages.getJSONObject(0).getString("imagePath"), true, true, getDeviceWidth(), 0,new BitmapAjaxCallback() {
									@Override
									public void callback(String url,ImageView iv, Bitmap bm,AjaxStatus status) {
										if (status.getCode() == 200) {
											iv.setImageBitmap(bm);
										}
									}
								});
						// If this parse fails, the catch below runs after the post image request
						// has already started, and adURL stays empty.
						JSONObject jsonAdvertise = new JSONObject(advertize);
						adURL = jsonAdvertise.getString("url");
						aQuery.cache(jsonAdvertise.getString("image"), 0);
						aQuery.id(imgAdvertize).image(jsonAdvertise.getString("image"), true, true, getDeviceWidth(), 0,new BitmapAjaxCallback() {
									@Override
									public void callback(String url,ImageView iv, Bitmap bm,AjaxStatus status) {
										if (status.getCode() == 200) {
											iv.setImageBitmap(bm);
										}
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	@Override
	public void setActionListeners() {
		imgAdvertize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// adURL stays empty until the ad JSON has been parsed, and a tap before that, or
				// on a post without an ad, opens nothing.
				if (adURL.length() > 0) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					          Uri.parse(adURL));
					startActivity(browserIntent);
				}
			}
		});

	}
	/**
	 * Drives the countdown UI and the vote polling. totalVotes starts at "0" and is updated only
	 * by successful polls, so if no poll succeeds, the end of the countdown sends the user to the
	 * resend screen.
	 */
	private class CounterClass extends CountDownTimer {
		private boolean isTimerStarted = false, iscalledOnce = false;
		private boolean isCompare = false;
		private String totalVotes = "0";
		private Timer livepoststimer = null;
		private String postID = "";
		private HashMap<String, String> value = null;

		public CounterClass(long millisInFuture, long countDownInterval,String postID, HashMap<String, String> hash,boolean isCompare) {
			super(millisInFuture, countDownInterval);
			this.postID = postID;
			value = hash;
			this.isCompare = isCompare;
		}

		@Override
		public void onFinish() {
			Log.v("COUNTER", " onFinish : **** for postID = " + postID);
			progressBar.setProgress((int)timeVoteing);
			// iscalledOnce keeps the routing below from running more than once.
			if (!iscalledOnce) {
				iscalledOnce = true;
				// Stops the polling so no vote requests go out after time is up.
				if (livepoststimer != null) {
					isTimerStarted = false;
					livepoststimer.cancel();
					livepoststimer = null;
				}
				// Opens the next screen directly only when the tracked activity is this class;
				// otherwise the user is notified instead.
				if (LGOMUtilities.mSmartAndroidActivity instanceof LGOMVerdictsCollectVoteActivity) {
					System.out.println("DATA THIS" + LGOMUtilities.mSmartAndroidActivity);
					// Zero votes sends the whole summary record to the resend screen, not just the
					// post id.
					if (totalVotes.equalsIgnoreCase("0")) {
						System.out.println("DATA" + totalVotes);
						
						Intent intent = new Intent(LGOMVerdictsCollectVoteActivity.this, LGOMVerdictsResendPostActivtity.class);
						intent.putExtra(getString(R.string.key_verdict_post_data), value);
						startActivity(intent);
						finish();
						
					} else {
						// Both branches pass isConfirm "0" and differ only in the target screen,
						// chosen by the image count.
						if (isCompare) {
							Intent intentCompare = new Intent(LGOMVerdictsCollectVoteActivity.this,
									LGOMVerdictsCompareActivity.class);
							intentCompare.putExtra(getString(R.string.key_verdict_post_id), postID);
							intentCompare.putExtra(getString(R.string.key_verdict_post_isConfirm), "0");
							startActivity(intentCompare);
							finish();
						} else {
							
							Intent intentSummery = new Intent(LGOMVerdictsCollectVoteActivity.this,
									LGOMVerdictsSummeryActivity.class);
							intentSummery.putExtra(getString(R.string.key_verdict_post_id), postID);
							intentSummery.putExtra(getString(R.string.key_verdict_post_isConfirm), "0");
							startActivity(intentSummery);
							finish();
						}
					}
				} else {
					System.out.println("DATA OTHER" + LGOMUtilities.mSmartAndroidActivity);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Intent gotoIntent;
					PendingIntent contentIntent;
					if (totalVotes.equalsIgnoreCase("0")) {
						System.out.println("DATA" + totalVotes + "\n values" + value);
						gotoIntent = new Intent(LGOMVerdictsCollectVoteActivity.this, LGOMVerdictsResendPostActivtity.class);
						gotoIntent.putExtra(getString(R.string.key_verdict_post_data), value);
						// postID must parse as an integer. The same number is used as the request
						// code and as the notification id, so a later notification for the same
						// post replaces the earlier one, and FLAG_UPDATE_CURRENT refreshes its
						// extras.
						contentIntent = PendingIntent.getActivity(LGOMVerdictsCollectVoteActivity.this,Integer.valueOf(postID), gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					} else {
						if (isCompare) {
							gotoIntent = new Intent(LGOMVerdictsCollectVoteActivity.this,LGOMVerdictsCompareActivity.class);
							gotoIntent.putExtra(getString(R.string.key_verdict_post_id), postID);
							gotoIntent.putExtra(getString(R.string.key_verdict_post_isConfirm), "0");
							contentIntent = PendingIntent.getActivity(LGOMVerdictsCollectVoteActivity.this,Integer.valueOf(postID), gotoIntent,PendingIntent.FLAG_UPDATE_CURRENT);
						} else {
							gotoIntent = new Intent(LGOMVerdictsCollectVoteActivity.this,LGOMVerdictsSummeryActivity.class);
							gotoIntent.putExtra(getString(R.string.key_verdict_post_id), postID);
							gotoIntent.putExtra(getString(R.string.key_verdict_post_isConfirm), "0");
							contentIntent = PendingIntent.getActivity(LGOMVerdictsCollectVoteActivity.this,Integer.valueOf(postID), gotoIntent,PendingIntent.FLAG_UPDATE_CURRENT);
						}
					}
					// This notification is used only to hold the icon, ticker, time, sound and
					// vibration that the builder copies two lines below.
					Notification notification = new Notification(R.drawable.ic_push_launcher,getString(R.string.time_up_collect_votes), System.currentTimeMillis());
					notification.sound = Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.votes_collected);
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					notification = new Notification.Builder(LGOMVerdictsCollectVoteActivity.this).setSmallIcon(notification.icon).setTicker(notification.tickerText).setWhen(notification.when).setDefaults(notification.defaults).setSound(notification.sound).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.time_up_collect_votes)).setContentIntent(contentIntent).build();
					// Assigning instead of OR-ing replaces any builder flags with auto-cancel
					// alone, so a tap dismisses the notification.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(Integer.valueOf(postID), notification);
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Progress is elapsed time. For example, with a 300000 ms window and 125000 ms left,
			// the bar is at 175000.
			progressBar.setProgress((int) (timeVoteing - millisUntilFinished));
			// For 125000 ms left, minutesLong is 2 and secondsLong is 125 - 120 = 5, so the label
			// reads "02:05 left".
			long minutesLong = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
			long secondsLong = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
					- TimeUnit.MINUTES.toSeconds(minutesLong);
			String minutes, seconds;
			// Pads single digits to two places; minutes of 100 or more print all their digits.
			if (String.valueOf(minutesLong).length() <= 1)
				minutes = "0" + String.valueOf(minutesLong);
			else
				minutes = String.valueOf(minutesLong);

			if (String.valueOf(secondsLong).length() <= 1)
				seconds = "0" + String.valueOf(secondsLong);
			else
				seconds = String.valueOf(secondsLong);

			txtTimeCount.setText(minutes + ":" + seconds + " left");
			// Same 30-second threshold as the check after the summary loads, so the menu shows
			// even when the screen opens early in the window.
			if (progressBar.getProgress() >= 30000) {
				imgSideMenu.setVisibility(View.VISIBLE);
			}

			// Poll the vote count every 10 seconds while the countdown runs
			if (isTimerStarted == false) {
				// The timer is created and flagged on the first tick, so later ticks skip
				// scheduling.
				if (livepoststimer == null) {
					isTimerStarted = true;
					livepoststimer = new Timer();
				}

				// Starts the first poll at once and then every 10000 ms on the Timer's own thread,
				// until onFinish cancels it.
				livepoststimer.schedule(new TimerTask() {

					@Override
					public void run() {
						try {
							summeryProvider.collectVoteing(postID, new WebCallListener() {
										
										@Override
										public void onProgressUpdate(int progressCount) {
										}
										
										@Override
										public void onCallComplete(int status, String message,	ArrayList<HashMap<String, String>> records,Object data) {
										if (status == 200) {
											// This value is what onFinish reads to choose between
											// resend and results.
											totalVotes = records.get(0).get("totalVote");
											if (LGOMUtilities.mSmartAndroidActivity instanceof LGOMVerdictsCollectVoteActivity) {
												// Only 0 and 1 take the singular "Vote".
												if (totalVotes.equals("0") || totalVotes.equals("1")) {
													txtVoteCount.setText(totalVotes + " Vote");
												} else {
													txtVoteCount.setText(totalVotes + " Votes");
												}
											}
										}
									}
								});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 0, 10000);
			}
		}
	}
}
