package com.valnolio.components;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.Smart.SmartFragment;
import com.valnolio.common.LGOMSuperMaster;
import com.valnolio.customviews.LGOMButton;

/**
 * First step of adding a post: takes a photo (the post's image, or the second image of a compare
 * post) or records a video with the device camera, then opens the matching second step.
 */
public class LGOMAddPost1CameraFragment extends SmartFragment {

	/**
	 * Request codes that tell the two capture results apart in onActivityResult.
	 */
	private final int CAPTURE_IMAGE = 1;
	private final int CAPTURE_VIDEO = 2;

	private LGOMSuperMaster mActivity;
	private LGOMButton btnPhoto, btnVideo;

	@Override
	public int setLayoutId() {
		return R.layout.lgom_add_post1_camera;
	}

	@Override
	public void initComponents(View currentView) {
		mActivity = (LGOMSuperMaster) getActivity();
		btnPhoto = (LGOMButton) currentView.findViewById(R.id.btnPhoto);
		btnVideo = (LGOMButton) currentView.findViewById(R.id.btnVideo);
	}

	@Override
	public void prepareViews(View currentView) {

	}

	@Override
	public void setActionListeners(View currentView) {
		btnPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera writes the photo to the file given by setImageUri(); its path is read
				// back with getImagePath() in onActivityResult.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mActivity.setImageUri());
				startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});

		btnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// No output file is given, so the recorded video's uri comes back in the result
				// data.
				startActivityForResult(intent, CAPTURE_VIDEO);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture leaves the screen as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAPTURE_IMAGE) {
				// Turned upright before the path is stored, so the second step reads the rotated
				// file.
				String imagePath = mActivity.dorotation(mActivity.getImagePath());
				// innormalmode: the post's own image; otherwise the compare image.
				if (SmartApplication.readSharedPreferences().getBoolean("innormalmode", true)) {
					SmartApplication.writeSharedPreferences("normalimagepath", imagePath);
				} else {
					SmartApplication.writeSharedPreferences("compareimagepath", imagePath);
				}
				// The host is finished: Retake and Compare open a new first step.
				mActivity.loadNew(LGOMAddPost2CameraActivity.class, mActivity, true);
			} else if (requestCode == CAPTURE_VIDEO) {
				// getAbsolutePath turns the video's uri into a file path, copying the content into
				// the cache when no file is named.
				SmartApplication.writeSharedPreferences("normalvideopath", mActivity.getAbsolutePath(data.getData()));
				// As with the photo, the host finishes.
				mActivity.loadNew(LGOMAddPost2VideoActivity.class, mActivity, true);
			}
		}
	}
}
