package com.valnolio.weservice;

import android.content.Context;
import android.provider.Settings;

import com.valnolio.R;

import org.json.JSONObject;

/**
 * Reads the code and message of a web service answer and keeps them for the caller; no answer at
 * all becomes the client's own code 1000.
 */
public class ResponseValidator {
	private Context mContext;
	private int mResponseCode;
	private String mErrorMessage;

	public ResponseValidator(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the answer's code and message; true when the code is 200.
	 */
	public boolean validateResponse(JSONObject response) {
		if (response == null) {
			mResponseCode = 1000;
			mErrorMessage = mContext.getString(R.string.code1000);
			return false;
		}
		// A missing or non-numeric "code" reads as 0 and fails. A missing "message" reads as "".
		mResponseCode = response.optInt("code");
		mErrorMessage = response.optString("message");
		return mResponseCode == 200;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * The device's ANDROID_ID, sent as the device token.
	 */
	public String getDeviceUDID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
