/*
 * Gives the signed-in screens their shared helpers: the lgom_header view with a network icon, and
 * JSON read from shared preferences. It also opens a profile, adds fragments, grabs a video frame
 * and saves it as a thumbnail, and handles a progress dialog and keyboard hiding. Subclasses
 * supply their own layout and logic. The only state kept here is the progress dialog.
 */
package com.valnolio.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.valnolio.R;
import com.valnolio.Smart.SmartApplication;
import com.valnolio.common.LGOMSuperMaster;
import com.valnolio.common.LGOMUtilities;
import com.valnolio.customviews.LGOMEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the signed-in screens: the common header (lgom_header), no footer, and the signed-in
 * user's details and settings as the login stored them.
 */
public abstract class LGOMMasterActivity extends LGOMSuperMaster {

	/**
	 * Holds only the most recently shown dialog; showing another replaces the reference, so
	 * hideProgressDialog can no longer reach the earlier one.
	 */
	private ProgressDialog progressDialog;

	@Override
	public int setHeaderLayoutId() {
		return R.layout.lgom_header;
	}

	@Override
	public View setLayoutView() {
		return null;
	}

	@Override
	public int setFooterLayoutId() {
		return 0;
	}

	@Override
	public void initHeaderComponents() {
		// The network icon is shown only when the network is unreachable, and is checked once when
		// the header is set up.
		if (LGOMUtilities.isNetwokReachable()) {
			((ImageView) getHeaderView().findViewById(R.id.imgNetwork)).setVisibility(View.GONE);
		} else {
			((ImageView) getHeaderView().findViewById(R.id.imgNetwork)).setVisibility(View.VISIBLE);
		}
	}

	public JSONObject getUserDetails() {
		return readJSON("userdetails");
	}

	public JSONObject getSettings() {
		return readJSON("usersettings");
	}

	/**
	 * A missing key reads as "{}" and malformed stored text also yields an empty object, so
	 * callers never get null.
	 */
	private JSONObject readJSON(String key) {
		try {
			return new JSONObject(SmartApplication.readSharedPreferences().getString(key, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public void gotoProfile(String userID) {
		loadNew(LGOMProfileActivity.class, this, false, "IN_USERID", userID);
	}

	public void addFragment(int containerId, Fragment fragment) {
		// Uses add rather than replace, so calling it twice on one container stacks both
		// fragments.
		getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
	}

	/**
	 * The first frame of the video at videoPath.
	 */
	public Bitmap getVideoFrame(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			return retriever.getFrameAtTime();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes frame as a JPEG thumbnail and answers its path.
	 */
	public String getVideoThumbnailPath(Bitmap frame) {
		// The file name uses the current time in milliseconds, so each call writes a new file in
		// the cache directory. If writing fails, the path is still returned.
		File file = new File(getCacheDir(), "THUMB_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	public void showProgressDialog(String message, Context context, boolean cancelable) {
		progressDialog = ProgressDialog.show(context, "", message, true, cancelable);
	}

	public void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void hidekeyboard(LGOMEditText edt) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the field's window token; any failure is printed and
			// ignored.
			imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
