/*
 * Previews the recorded video whose path is stored under "normalvideopath". A still frame from the
 * file is shown until play is tapped; the surface view then plays it, and the frame comes back
 * when playback stops or completes. isrunning is the flag shared by the play button and the
 * completion callback. Retake returns to LGOMAddPost1Activity after a short highlight, and Done
 * moves on to LGOMAddPost3VideoActivity.
 */
package com.valnolio.components;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.customviews.HDSurfaceView;
import com.valnolio.customviews.LGOMButton;
import com.valnolio.customviews.LGOMTextView;

public class LGOMAddPost2VideoActivity extends LGOMMasterActivity {
	public static String filepath;
	private LGOMButton btnRetake;
	private Button btnDone;
	private ImageView btnplaypause, imgVideo;
	private HDSurfaceView mPreview;
	private String selectedVideoPath;
	/**
	 * True while the surface view is playing; the play button sets it and the completion callback
	 * clears it.
	 */
	private boolean isrunning = false;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_add_post2_video;
	}

	@Override
	public void initComponents() {
		selectedVideoPath = SmartApplication.readSharedPreferences().getString("normalvideopath", "");
		imgVideo = (ImageView) findViewById(R.id.imgVideo);
		mPreview = (HDSurfaceView) findViewById(R.id.video_preview);
		btnRetake = (LGOMButton) findViewById(R.id.btnRetake);
		btnplaypause = (ImageView) findViewById(R.id.btnplaypause);
		btnDone = (Button) findViewById(R.id.btnDone);

	}

	@Override
	public void prepareViews() {
		((LGOMTextView) getHeaderView().findViewById(R.id.txtHeader)).setText(getString(R.string.addpost_header));
		// The still frame stands in for the video until playback starts.
		imgVideo.setImageBitmap(getVideoFrame(selectedVideoPath));

	}

	@Override
	public void setActionListeners() {
		btnplaypause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isrunning) {
					isrunning = false;
					mPreview.setVisibility(View.INVISIBLE);
					imgVideo.setVisibility(View.VISIBLE);
					btnplaypause.setVisibility(View.VISIBLE);
					mPreview.stopPlaying();

				} else {
					// Swaps the still frame for the surface and hides the play button before
					// playback starts.
					isrunning = true;
					imgVideo.setVisibility(View.GONE);
					mPreview.setVisibility(View.VISIBLE);
					btnplaypause.setVisibility(View.GONE);
					mPreview.play(selectedVideoPath);

				}

			}
		});
		btnRetake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnRetake.setBackgroundResource(R.drawable.bottom_tab_red);
				btnRetake.setTextColor(getResources().getColor(R.color.white));
				// The highlight lasts 500 ms here before the start screen loads.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						btnRetake.setBackgroundResource(R.drawable.bottom_tab_white);
						btnRetake.setTextColor(getResources().getColor(R.color.theme));
						loadNew(LGOMAddPost1Activity.class, LGOMAddPost2VideoActivity.this, true);
					}
				}, 500);
			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNew(LGOMAddPost3VideoActivity.class, LGOMAddPost2VideoActivity.this, true);
			}
		});
		mPreview.setVideoListener(new HDSurfaceView.VideoListener() {

			@Override
			public void onPrepared() {

			}

			@Override
			public void onError() {

			}

			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Returns to the idle view the stop branch sets, without calling stopPlaying
				// because playback has already ended.
				isrunning = false;
				mPreview.setVisibility(View.INVISIBLE);
				imgVideo.setVisibility(View.VISIBLE);
				btnplaypause.setVisibility(View.VISIBLE);

			}

		});

	}

}
