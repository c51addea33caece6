/*
 * Final add-post step for images: it previews the main image, takes a caption and a duration in
 * minutes, and uploads the post. getData runs first in initComponents and fills imagePaths from
 * shared preferences with one path, or two in compare mode; prepareViews then decodes the first
 * path for the preview. On a 200 response the vote-collecting screen opens with the new post id
 * and advertisement JSON, and this screen finishes. Any other code shows a message dialog.
 */
package com.valnolio.components;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LGOMAddPost3CameraActivity extends LGOMMasterActivity {

	private SeekBar seekBar;
	private ImageView imagePreview;
	private LGOMEditText edtCaption;
	private Button btnDone;
	private PostsDataProvider addPostDataProvider;
	private LGOMTextView txtminutes;
	private String selectedImagePath = "", comparedImagePath = "";
	/**
	 * Duration in minutes, kept between 1 and 10 by the seek bar listener; it starts at 5 to match
	 * the initial progress.
	 */
	private int intProgress = 5;
	private ArrayList<String> imagePaths = new ArrayList<String>();

	@Override
	public int setLayoutId() {
		return R.layout.lgom_add_post3;
	}

	@Override
	public void initComponents() {
		getData();

		addPostDataProvider = new PostsDataProvider(this);
		seekBar = (SeekBar) findViewById(R.id.skProgress);
		imagePreview = (ImageView) findViewById(R.id.image_preview);
		txtminutes = (LGOMTextView) findViewById(R.id.txtminutes);
		edtCaption = (LGOMEditText) findViewById(R.id.edtCaption);
		btnDone = (Button) findViewById(R.id.btnDone);
	}

	@Override
	public void prepareViews() {
		((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.addpost_header));
		Bitmap originalBitmap = null;

		File f = new File(selectedImagePath);
		String path = f.getAbsolutePath();

		if (null != path) {
			// decodeFile returns null for a file it cannot decode, and the null bitmap then leaves
			// the preview empty.
			originalBitmap = BitmapFactory.decodeFile(selectedImagePath);
		}

		// Landscape images are centre-cropped; portrait and square ones keep the layout's scale
		// type.
		if (originalBitmap != null && originalBitmap.getWidth() > originalBitmap.getHeight()) {
			imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imagePreview.setImageBitmap(originalBitmap);
		// Range 0 to 10; the listener maps 0 to 1, so a post never lasts zero minutes.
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
				// Shown as two digits: progress 3 shows "03" and sets 3 minutes, and progress 0
				// shows "01" and sets 1.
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

	private void getData() {
		// The flag defaults to false here, so a missing flag means a single image path.
		if(SmartApplication.readSharedPreferences().getBoolean("incomparemode", false))
		{
			selectedImagePath = SmartApplication.readSharedPreferences().getString("normalimagepath", "");
			comparedImagePath = SmartApplication.readSharedPreferences().getString("compareimagepath", "");
			imagePaths.add(selectedImagePath);
			imagePaths.add(comparedImagePath);
		}
		else
		{
		selectedImagePath = SmartApplication.readSharedPreferences().getString("normalimagepath", "");
		imagePaths.add(selectedImagePath);
		}
	}

	private void addpost() {
		// The loading dialog's bar follows upload progress; for example 5 minutes is sent as
		// "300".
		final SeekBar proSeekBar = LGOMUtilities.getLoadingDialog();
		// duration is sent in seconds
		addPostDataProvider.addpost(imagePaths, edtCaption.getText().toString().trim(), String.valueOf(intProgress * 60), new WebCallListener() {

			@Override
			public void onProgressUpdate(int progressCount) {
				proSeekBar.setProgress(progressCount);

			}

			@Override
			public void onCallComplete(int responseCode, String message, final ArrayList<HashMap<String, String>> data, Object object) {
				if (responseCode == 200) {
					try {
						// The post is made: without a valid advertisement its screen opens with none.
						final JSONObject jsonAdd = LGOMUtilities.getAdvertisement(data.get(0).get("advertisement"));
						// Any exception, such as an empty data list or a missing field, is caught
						// below and leaves this screen open.
						Intent intentCollectVote = new Intent(LGOMAddPost3CameraActivity.this, LGOMVerdictsCollectVoteActivity.class);
						intentCollectVote.putExtra(getString(R.string.key_verdict_post_id), data.get(0).get("postID"));
						intentCollectVote.putExtra(getString(R.string.key_verdict_advertize), jsonAdd.toString());
						startActivity(intentCollectVote);
						// Finishing removes this step, so going back from the vote screen does not
						// return here.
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

	/**
	 * Shows, in a dialog whose OK does nothing, the message LGOMUtilities gives for the response
	 * code.
	 */
	private void responseMessageHandler(int responseCode, boolean finishActivityOnConnectionProblem) {
		LGOMUtilities.getOKDialog(getString(R.string.register_header), LGOMUtilities.getResponseMessage(this, responseCode),
				getString(R.string.ok), false, new AlertNeutral() {

					@Override
					public void NeutralMathod(DialogInterface dialog, int which) {

					}
				});

	}

}
