/*
 * Loads one post's verdict summary and shows it, then records the owner's answer. initComponents
 * reads the post ID and confirm flag from the intent and finds the views, and prepareViews starts
 * getVerdicts. When the answer arrives, getVerdicts fills in the image, the voting-time bar, the
 * timestamp and the vote list. It also stores imageID, which confirmVerdict later sends, so a
 * confirmation relies on the summary having loaded first. Any code other than 200 from either
 * request goes to responseMessageHandler, which shows it in an OK dialog.
 */
package com.valnolio.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.adapters.VerdictsSummeryAdapter;
import com.valnolio.caching.LGOMCaching;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.VerdictsSummeryProvider;
import com.valnolio.weservice.WebCallListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Result of a single-image post: its image, vote count and the votes; while the post is not
 * confirmed the owner is asked whether they bought it.
 */
public class LGOMVerdictsSummeryActivity extends LGOMMasterActivity {

	/**
	 * postID and isConfirm come from the launching intent; imageID stays empty until getVerdicts
	 * reads the first image.
	 */
	private String postID = "", isConfirm = "", imageID = "";
	private ImageView imgVerdicts;
	private ProgressBar progressBar;
	private LGOMTextView txtVoteCount;
	private TextView txtTime;
	private ListView listVotes;
	private VerdictsSummeryProvider summeryProvider;
	private LGOMCaching iCaching;
	private AQuery aQuery;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_verdicts_summery;
	}

	@Override
	public void initComponents() {
		aQuery = new AQuery(this);
		iCaching = new LGOMCaching(this);
		summeryProvider = new VerdictsSummeryProvider(this);
		// The intent extra keys are string resources, so the sender must use the same resource
		// names.
		postID = getIntent().getStringExtra(getString(R.string.key_verdict_post_id));
		isConfirm = getIntent().getStringExtra(getString(R.string.key_verdict_post_isConfirm));
		imgVerdicts = (ImageView) findViewById(R.id.lgom_verdicts_summery_img_taken);
		progressBar = (ProgressBar) findViewById(R.id.lgom_verdicts_summery_circularProgressbar);
		txtVoteCount = (LGOMTextView) findViewById(R.id.lgom_verdicts_summery_txt_count);
		txtTime = (TextView) findViewById(R.id.lgom_verdicts_summery_txt_time);
		listVotes = (ListView) findViewById(R.id.lgom_verdicts_summery_list);
		((ImageView) findViewById(R.id.lgom_verdicts_summery_img_advertize)).setVisibility(View.GONE);
		listVotes.setVisibility(View.VISIBLE);
	}

	@Override
	public void prepareViews() {
		((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.screen_name_verdicts));
		// This runs after the views are found, because the callback writes into them.
		getVerdicts();
	}

	@Override
	public void setActionListeners() {

	}

	private void getVerdicts() {
		// The loading dialog's seek bar receives the provider's progress updates.
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		summeryProvider.getVerdictsSummery(postID, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				if (responseCode == 200) {
					try {
						// Only the first row is read; its fields hold a JSON text ("images",
						// "votes") or numbers as text.
						HashMap<String, String> hash = data.get(0);
						JSONArray arrImages = new JSONArray(hash.get("images"));
						// Only the first image's ID and path are used, even when the array holds
						// more.
						imageID = arrImages.getJSONObject(0).getString("imageID");
						aQuery.cache(arrImages.getJSONObject(0).getString("imagePath"), 0);
						// AQuery loads the image with memory and file caching, scaled to the
						// device width, and the callback sets the bitmap only on status 200.
						aQuery.id(imgVerdicts).image(arrImages.getJSONObject(0).getString("imagePath"), true, true, getDeviceWidth(), 0, new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
								if (status.getCode() == 200) {
									iv.setImageBitmap(bm);
								}
							}
						});

						// Times come in seconds; the bar shows how much of the voting time has run.
						long timeVoteing = Long.valueOf(hash.get("votingTime"));
						progressBar.setMax((int) timeVoteing);
						// For example, votingTime 3600 and remainingTime 900 give a max of 3600
						// and progress 2700, so the bar is three quarters full.
						progressBar.setProgress((int) (timeVoteing - Long.valueOf(hash.get("remainingTime"))));
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy @ hh:mm");
						// The seconds are multiplied by 1000 for Date, so 1500000000 becomes
						// 1500000000000 ms; "hh" formats a 12-hour clock.
						txtTime.setText(sdf.format(new Date(Long.parseLong(hash.get("timeStamp")) * 1000)));

						// Each vote is a row with avatar, userName, voteType, message and userID.
						ArrayList<HashMap<String, String>> arryVotes = iCaching.parseData(new JSONArray(hash.get("votes")));
						// Zero and one take the singular, so the label reads "0 Vote" or "1 Vote"
						// but "2 Votes".
						if (arryVotes.size() == 0 || arryVotes.size() == 1) {
							txtVoteCount.setText(arryVotes.size() + " Vote");
						} else {
							txtVoteCount.setText(arryVotes.size() + " Votes");
						}
						listVotes.setAdapter(new VerdictsSummeryAdapter(LGOMVerdictsSummeryActivity.this, arryVotes));

						// The owner is asked only while the flag is "0", compared without regard
						// to case.
						if (isConfirm.equalsIgnoreCase("0")) {
							showconfirmdialog();
						}
					} catch (Exception e) {
						// If a field fails to parse, the steps after it are skipped and the views
						// already set keep their values.
						e.printStackTrace();
					}
				} else {
					responseMessageHandler(responseCode);
				}
			}
		});
	}

	/**
	 * Asks the owner whether they bought it; yes sends chose "1", no sends chose "0".
	 */
	private void showconfirmdialog() {
		final Dialog dialog = new Dialog(LGOMVerdictsSummeryActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.lgom_confirm_verdict_dialog);
		LinearLayout lnrDialog = (LinearLayout) dialog.findViewById(R.id.lnrDialog);
		// Tapping outside the buttons closes the dialog without sending any answer.
		lnrDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		LGOMButton btnOk = (LGOMButton) dialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				confirmVerdict("1");
			}
		});

		LGOMButton btnCancel = (LGOMButton) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				confirmVerdict("0");
			}
		});
		dialog.show();
	}

	private void confirmVerdict(String chose) {
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		// This sends the imageID that getVerdicts stored together with the post from the intent.
		summeryProvider.confirmSinglePostVerdict(chose, imageID, postID, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				if (responseCode == 200) {
					// On success, an OK dialog confirms the answer; its button does nothing beyond
					// closing.
					LGOMUtilities.getOKDialog(getString(R.string.screen_name_verdicts), getString(R.string.verdict_confirmed_successfully), getString(R.string.ok), false, new AlertNeutral() {

						@Override
						public void NeutralMathod(DialogInterface dialog, int id) {
						}
					});
				} else {
					responseMessageHandler(responseCode);
				}
			}
		});
	}

	private void responseMessageHandler(int responseCode) {
		// The text is looked up from the response code, not taken from the server's message.
		LGOMUtilities.getOKDialog(getString(R.string.screen_name_verdicts), LGOMUtilities.getResponseMessage(this, responseCode),
				getString(R.string.ok), false, new AlertNeutral() {

					@Override
					public void NeutralMathod(DialogInterface dialog, int id) {
					}
				});
	}
}
