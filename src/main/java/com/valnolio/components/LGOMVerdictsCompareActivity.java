/*
 * Fetches a compare post's summary by the ID from the intent, loads both images, and splits the
 * votes by the image each one names. Each image gets a vote count and a list. When the intent's
 * isConfirm is "0", tapping an image or the none button sends the owner's choice, and a successful
 * confirm turns choosing off again. isChoosing ties the fetch, the image taps and the confirm call
 * together.
 */
package com.valnolio.components;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.adapters.VerdictsCompareAdapter;
import com.valnolio.caching.LGOMCaching;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.VerdictsCompareProvider;
import com.valnolio.library.VerdictsSummeryProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Result of a two-image post: each image beside its own votes; while the post is not confirmed
 * the owner taps the chosen image, or "none".
 */
public class LGOMVerdictsCompareActivity extends LGOMMasterActivity {

	/**
	 * firstImageID and secondImageID stay empty until the summary arrives; confirmVerdict sends
	 * one of them, or "0" for none.
	 */
	private String postID = "", isConfirm = "", firstImageID = "", secondImageID = "";
	/**
	 * True only after a successful fetch of an unconfirmed post. While it is false, image taps do
	 * nothing.
	 */
	private boolean isChoosing = false;
	private ImageView imgFirst, imgSecond;
	private LGOMTextView txtCountFirst, txtCountSecond, txtConfirm;
	private ListView listFirst, listSecond;
	private LGOMButton btnNone;
	private VerdictsCompareProvider compareProvider;
	private VerdictsSummeryProvider summeryProvider;
	private LGOMCaching iCaching;
	private AQuery aQuery;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_verdicts_compare;
	}

	@Override
	public void initComponents() {
		aQuery = new AQuery(this);
		iCaching = new LGOMCaching(this);
		compareProvider = new VerdictsCompareProvider(this);
		summeryProvider = new VerdictsSummeryProvider(this);
		postID = getIntent().getStringExtra(getString(R.string.key_verdict_post_id));
		isConfirm = getIntent().getStringExtra(getString(R.string.key_verdict_post_isConfirm));
		imgFirst = (ImageView) findViewById(R.id.lgom_verdicts_compare_img_first);
		imgSecond = (ImageView) findViewById(R.id.lgom_verdicts_compare_img_second);
		txtCountFirst = (LGOMTextView) findViewById(R.id.lgom_verdicts_compare_txt_count_first);
		txtCountSecond = (LGOMTextView) findViewById(R.id.lgom_verdicts_compare_txt_count_second);
		listFirst = (ListView) findViewById(R.id.lgom_verdicts_compare_list_first);
		listSecond = (ListView) findViewById(R.id.lgom_verdicts_compare_list_second);
		txtConfirm = (LGOMTextView) findViewById(R.id.lgom_verdicts_compare_txt_confirm);
		btnNone = (LGOMButton) findViewById(R.id.lgom_verdicts_compare_btn_none);
	}

	@Override
	public void prepareViews() {
		((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.screen_name_verdicts));
		getVerdicts();
	}

	@Override
	public void setActionListeners() {
		imgFirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChoosing) {
					confirmVerdict(firstImageID);
				}
			}
		});
		imgSecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChoosing) {
					confirmVerdict(secondImageID);
				}
			}
		});
		btnNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmVerdict("0");
			}
		});
	}

	private void getVerdicts() {
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		// Any failure while reading the reply, such as a post with one image or bad JSON, is
		// caught and printed, and the screen stays empty.
		compareProvider.getVerdictsSummery(postID, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				if (responseCode == 200) {
					try {
						HashMap<String, String> hash = data.get(0);
						JSONArray arrImages = new JSONArray(hash.get("images"));
						firstImageID = arrImages.getJSONObject(0).getString("imageID");
						secondImageID = arrImages.getJSONObject(1).getString("imageID");
						loadImage(imgFirst, arrImages.getJSONObject(0).getString("imagePath"));
						loadImage(imgSecond, arrImages.getJSONObject(1).getString("imagePath"));

						// Every vote names the image it was given to.
						ArrayList<HashMap<String, String>> arryVotes = iCaching.parseData(new JSONArray(hash.get("votes")));
						ArrayList<HashMap<String, String>> arryFirst = new ArrayList<HashMap<String, String>>();
						ArrayList<HashMap<String, String>> arrySecond = new ArrayList<HashMap<String, String>>();
						for (HashMap<String, String> vote : arryVotes) {
							if (vote.get("imageID").equals(firstImageID)) {
								arryFirst.add(vote);
							} else if (vote.get("imageID").equals(secondImageID)) {
								arrySecond.add(vote);
							}
						}
						setVoteCount(txtCountFirst, arryFirst.size());
						setVoteCount(txtCountSecond, arrySecond.size());
						// The boolean tells the adapter which side's list it fills.
						listFirst.setAdapter(new VerdictsCompareAdapter(LGOMVerdictsCompareActivity.this, arryFirst, true));
						listSecond.setAdapter(new VerdictsCompareAdapter(LGOMVerdictsCompareActivity.this, arrySecond, false));

						// isConfirm "0" means no choice has been made yet, so the choice prompt
						// and the none button appear.
						if (isConfirm.equalsIgnoreCase("0")) {
							isChoosing = true;
							txtConfirm.setVisibility(View.VISIBLE);
							btnNone.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					responseMessageHandler(responseCode);
				}
			}
		});
	}

	private void loadImage(ImageView imageView, String imagePath) {
		aQuery.cache(imagePath, 0);
		// Each image loads downsampled to half the device width, and is set only when the download
		// status is 200.
		aQuery.id(imageView).image(imagePath, true, true, getDeviceWidth() / 2, 0, new BitmapAjaxCallback() {
			@Override
			public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				if (status.getCode() == 200) {
					iv.setImageBitmap(bm);
				}
			}
		});
	}

	private void setVoteCount(LGOMTextView txtCount, int count) {
		// 0 and 1 take the singular, so 0 shows "0 Vote", 1 shows "1 Vote" and 2 shows "2 Votes".
		if (count == 0 || count == 1) {
			txtCount.setText(count + " Vote");
		} else {
			txtCount.setText(count + " Votes");
		}
	}

	/**
	 * Sends the chosen image's ID, or "0" when neither was chosen.
	 */
	private void confirmVerdict(String imgID) {
		final SeekBar seekBar = LGOMUtilities.getLoadingDialog();
		summeryProvider.confirmComparePostVerdict(imgID, postID, new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				if (responseCode == 200) {
					// Once confirmed, image taps stop sending and the choice controls are hidden.
					isChoosing = false;
					txtConfirm.setVisibility(View.GONE);
					btnNone.setVisibility(View.GONE);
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
		// Looks up the message for responseCode; the OK callback does nothing, so the screen stays
		// open.
		LGOMUtilities.getOKDialog(getString(R.string.screen_name_verdicts), LGOMUtilities.getResponseMessage(this, responseCode),
				getString(R.string.ok), false, new AlertNeutral() {

					@Override
					public void NeutralMathod(DialogInterface dialog, int id) {
					}
				});
	}
}
