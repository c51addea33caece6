/*
 * Lets the user resend or delete one of their verdict posts. The post arrives as a serialized map
 * from the verdict list, and its first image is shown as a preview. A seek bar picks a new voting
 * time of 1 to 10 minutes, and Done sends the post id with that time in seconds, then opens vote
 * collection. The header's delete icon removes the post on the server and returns to the home
 * screen.
 */
package com.valnolio.components;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.VerdictsSummeryProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class LGOMVerdictsResendPostActivtity extends LGOMMasterActivity {

	private LGOMTextView			txtminutes;
	private ImageView			imgDeletePost, imgPreview;
	private Button				btnDone;
	private SeekBar				seekBar;
	private VerdictsSummeryProvider		summeryProvider;
	private AQuery				aQuery;
	private HashMap<String, String>	hashMap;
	private String				TAG	= getClass().getSimpleName().toString();
	/**
	 * Holds the chosen minutes and starts at 5 to match the seek bar's initial progress. The
	 * listener keeps it within 1 to 10.
	 */
	private int							intProgress=5;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_verdicts_resendpost;
	}

	@Override
	public void initComponents() {
		((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.screen_resend_post));
		imgDeletePost = ((ImageView) getHeaderView().findViewById(R.id.imgaddadvisor));
		imgDeletePost.setImageResource(R.drawable.delete_resend_icon);
		imgDeletePost.setVisibility(View.VISIBLE);
		btnDone = (Button) findViewById(R.id.lgom_verdicts_resendpost_btnDone);
		imgPreview = (ImageView) findViewById(R.id.lgom_verdicts_resendpost_image_preview);
		summeryProvider = new VerdictsSummeryProvider(this);
		// The caller must pass the post map; if it is null, the log call below throws.
		hashMap = (HashMap<String, String>) getIntent().getSerializableExtra(getString(R.string.key_verdict_post_data));
		aQuery = new AQuery(this);
		seekBar = (SeekBar) findViewById(R.id.lgom_verdicts_resendpost_skProgress);
		txtminutes = (LGOMTextView) findViewById(R.id.lgom_verdicts_txtminutes);
		Log.v(TAG, "hashMap value is ;" + hashMap.toString());
		// The bar runs from 0 to 10, and position 0 is treated as one minute.
		seekBar.setMax(10);
		seekBar.setProgress(5);
	}

	@Override
	public void prepareViews() {
		try {
			JSONArray images = new JSONArray(hashMap.get("images"));
			aQuery.cache(images.getJSONObject(0).getString("imagePath"), 0);
			// Only a 200 status sets the bitmap, and a failed load leaves the preview empty.
			aQuery.id(imgPreview).image(images.getJSONObject(0).getString("imagePath"), true, true, getDeviceWidth(), 0, new BitmapAjaxCallback() {

				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					if (status.getCode() == 200) {
						iv.setImageBitmap(bm);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setActionListeners() {
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resendPost();
				
			}
		});
		imgDeletePost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This local SeekBar is the loading dialog's progress bar, not the duration bar
				// held in the field.
				final SeekBar seekBar=LGOMUtilities.getLoadingDialog();
				summeryProvider.deletePost(hashMap.get("postID"), new WebCallListener() {
					
					@Override
					public void onProgressUpdate(int progressCount) {
						seekBar.setProgress(progressCount);
					}
					
					@Override
					public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
						// Only a 200 response shows the success dialog, and its OK opens home and
						// finishes this screen. Failures are ignored.
						if(responseCode==200)
						{
							LGOMUtilities.getOKDialog("", getString(R.string.post_deleted_successfully), getString(R.string.ok), false, new AlertNeutral() {
								
								@Override
								public void NeutralMathod(DialogInterface dialog, int id) {
									
									Intent intentHome = new Intent(LGOMVerdictsResendPostActivtity.this, LGOMHomeActivity.class);
									startActivity(intentHome);
									finish();
								}
							});
						}
						
					}
				});
				
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps the bar's position to a two-digit label. For example, 0 gives "01" (1
				// minute), 7 gives "07" and 10 gives "10".
				if (progress >= 10) {
					txtminutes.setText("10");
					intProgress=10;
				} else if (progress == 0) {
					txtminutes.setText("01");
					intProgress=1;
				} else {
					txtminutes.setText("0" + progress);
					intProgress=progress;
				}
			}
		});
	}
	private void resendPost()
	{
		final SeekBar seekBar=LGOMUtilities.getLoadingDialog();
		// The voting time is sent in seconds, so the default of 5 minutes goes out as "300".
		summeryProvider.resendVerdictPost(hashMap.get("postID"),String.valueOf(intProgress*60), new WebCallListener() {
			
			@Override
			public void onProgressUpdate(int progressCount) {
				seekBar.setProgress(progressCount);
			}
			
			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				if(responseCode==200)
				{
					LGOMUtilities.getOKDialog("", getString(R.string.post_resent_successfully), getString(R.string.ok), false, new AlertNeutral() {
						
						@Override
						public void NeutralMathod(DialogInterface dialog, int id) {
							Intent intentCollectVote = new Intent(LGOMVerdictsResendPostActivtity.this, LGOMVerdictsCollectVoteActivity.class);
							intentCollectVote.putExtra(getString(R.string.key_verdict_post_id), hashMap.get("postID"));
							try {
								// If the post has no advertisement, toString on null throws. That
								// is caught, and the screen opens without the extra.
								intentCollectVote.putExtra(getString(R.string.key_verdict_advertize), hashMap.get("advertisement").toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							startActivity(intentCollectVote);
							// Finishing removes this screen from the back stack, so Back from vote
							// collection does not return here.
							finish();
						}
					});
				}
			}
		});
	}
}
