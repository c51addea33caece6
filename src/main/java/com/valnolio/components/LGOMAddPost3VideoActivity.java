/*
 * Uploads a recorded video as a new post. initComponents reads the video path from shared
 * preferences, and prepareViews needs that path and the views it finds, so it must run after.
 * prepareViews shows a frame of the video as a preview and derives a thumbnail path from a frame.
 * The seek bar picks a length of 1 to 10 minutes. Done sends the video, thumbnail, caption and
 * length; a 200 response opens the vote-collecting screen and any other code shows a message
 * dialog.
 */
package com.valnolio.components;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.valnolio.R;
import com.valnolio.Smart.AlertNeutral;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMEditText;
import com.valnolio.customviews.LGOMTextView;
import com.valnolio.library.PostsDataProvider;
import com.valnolio.weservice.WebCallListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LGOMAddPost3VideoActivity extends LGOMMasterActivity {

	private SeekBar seekBar;
	private LGOMTextView txtminutes;
	private ImageView imagePreview;
	private LGOMEditText edtCaption;
	private Button btnDone;
	private String selectedVideoPath = "", selectedVideoImagePath = "";
	private PostsDataProvider addPostDataProvider;
	/**
	 * Starts at 5 to match the seek bar's first position, so an untouched slider still sends 5
	 * minutes.
	 */
	private int intProgress = 5;

	@Override
	public int setHeaderLayoutId() {
		return R.layout.lgom_header;
	}

	@Override
	public int setLayoutId() {
		return R.layout.lgom_add_post3;
	}

	@Override
	public void initComponents() {
		selectedVideoPath = SmartApplication.readSharedPreferences().getString("normalvideopath", "");
		addPostDataProvider = new PostsDataProvider(this);
		seekBar = (SeekBar) findViewById(R.id.skProgress);
		imagePreview = (ImageView) findViewById(R.id.image_preview);
		txtminutes = (LGOMTextView) findViewById(R.id.txtminutes);
		edtCaption = (LGOMEditText) findViewById(R.id.edtCaption);
		btnDone = (Button) findViewById(R.id.btnDone);
	}

	@Override
	public void prepareViews() {
		LGOMTextView txtHeader = (LGOMTextView) getHeaderView().findViewById(R.id.txtHeader);
		txtHeader.setText(getString(R.string.addpost_header));
		imagePreview.setImageBitmap(getVideoFrame(selectedVideoPath));
		// The thumbnail path comes from a second frame read of the same video, not from the bitmap
		// shown in the preview.
		selectedVideoImagePath = getVideoThumbnailPath(getVideoFrame(selectedVideoPath));
		// With a max of 10 the progress runs from 0 to 10, so the first branch below only ever
		// sees 10.
		seekBar.setMax(10);
		seekBar.setProgress(5);
	}

	@Override
	public void setActionListeners() {
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addpost();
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
				// Maps progress to whole minutes with two-digit text: 0 becomes 1 so the length is
				// never zero, 10 stays "10", and 1 to 9 get a leading zero, e.g. 7 shows "07".
				if (progress >= 10) {
					txtminutes.setText("10");
					intProgress = 10;
				} else if (progress == 0) {
					txtminutes.setText("01");
					intProgress = 1;
				} else {
					txtminutes.setText("0" + progress);
					intProgress = progress;
				}
			}
		});
	}

	private void addpost() {
		// The loading dialog's seek bar follows the upload through onProgressUpdate.
		final SeekBar proSeekBar = LGOMUtilities.getLoadingDialog();
		// The length goes in seconds and the caption is trimmed, e.g. slider at 7 sends "420".
		addPostDataProvider.addpostvideo(selectedVideoPath, selectedVideoImagePath, edtCaption.getText().toString().trim(), String.valueOf(intProgress * 60), new WebCallListener() {
			@Override
			public void onProgressUpdate(int progressCount) {
				proSeekBar.setProgress(progressCount);
			}

			@Override
			public void onCallComplete(int responseCode, String errorMessage, ArrayList<HashMap<String, String>> data, Object extraData) {
				// On success the first row of data holds both "advertisement" and "postID"; if it
				// is missing, the exception is only printed and this screen stays open.
				if (responseCode == 200) {
					try {
						// The post is made: without a valid advertisement its screen opens with none.
						JSONObject jsonAdd = LGOMUtilities.getAdvertisement(data.get(0).get("advertisement"));
						Intent intentCollectVote = new Intent(LGOMAddPost3VideoActivity.this, LGOMVerdictsCollectVoteActivity.class);
						intentCollectVote.putExtra(getString(R.string.key_verdict_post_id), data.get(0).get("postID"));
						intentCollectVote.putExtra(getString(R.string.key_verdict_advertize), jsonAdd.toString());
						startActivity(intentCollectVote);
						// Finishing removes this screen, so Back from the vote screen does not
						// return to the upload form.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					responseMessageHandler(responseCode, false);
				}
			}
		});
	}

	private void responseMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
		// The message is the string resource named "code" plus the response code, e.g. "code500",
		// or code500's when the code has none.
		LGOMUtilities.getOKDialog(getString(R.string.register_header), LGOMUtilities.getResponseMessage(this, responseCode), getString(R.string.ok), false, new AlertNeutral() {
			// Pressing OK runs no further action and the screen stays open.
			@Override
			public void NeutralMathod(DialogInterface dialog, int id) {

			}
		});
	}
}
