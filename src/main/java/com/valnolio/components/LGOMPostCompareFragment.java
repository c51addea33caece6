package com.valnolio.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.Smart.SmartFragment;

import java.io.FileOutputStream;

/**
 * One page of the taken photos: page 0 shows "normalimagepath", page 1 "compareimagepath".
 */
public class LGOMPostCompareFragment extends SmartFragment {

	private ImageView imgPostCompare;
	private int position = 0;
	private String prefKey = "", imagePath = "";
	private Bitmap bitmap;

	/**
	 * Android recreates the page with this constructor after a rotation or a restore; the position
	 * comes back with the arguments.
	 */
	public LGOMPostCompareFragment() {
	}

	/**
	 * The position is also put into the arguments, because initComponents reads it back from there
	 * after recreation.
	 */
	public LGOMPostCompareFragment(int pos) {
		position = pos;
		Bundle arguments = new Bundle();
		arguments.putInt("position", pos);
		setArguments(arguments);
	}

	@Override
	public int setLayoutId() {
		return R.layout.lgom_post_compare_fragment;
	}

	@Override
	public void initComponents(View currentView) {
		imgPostCompare = (ImageView) currentView.findViewById(R.id.imgPostCompare);
		// The arguments must be present. They are set only by the constructor that takes a
		// position.
		position = getArguments().getInt("position");
		// Any position other than 0 maps to the compare image.
		prefKey = (position == 0) ? "normalimagepath" : "compareimagepath";
	}

	@Override
	public void prepareViews(View currentView) {
		LGOMMasterActivity activity = (LGOMMasterActivity) getActivity();
		// The photo is turned upright by its EXIF orientation and decoded scaled down.
		imagePath = activity.dorotation(SmartApplication.readSharedPreferences().getString(prefKey, ""));
		bitmap = activity.decodeFile(imagePath);
		imgPostCompare.setImageBitmap(bitmap);
	}

	@Override
	public void setActionListeners(View currentView) {

	}

	/**
	 * Writes the shown, upright and scaled bitmap over the file at this page's path and keeps that
	 * path, which LGOMAddPost3CameraActivity shows and uploads.
	 */
	public void dostore() {
		try {
			FileOutputStream out = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path is stored even when the write above failed.
		SmartApplication.writeSharedPreferences(prefKey, imagePath);
	}
}
