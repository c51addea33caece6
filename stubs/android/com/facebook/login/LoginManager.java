/*
 * Stand-in for the Facebook SDK, which cannot be had here. There is no Facebook: a login signs in
 * only the account a test (or a try) gave through setAccount, and reports onCancel when none was
 * given. Results are posted to the main thread.
 */
package com.facebook.login;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Signs the given account in and tells the callback registered last.
 */
public class LoginManager {

	private static LoginManager sInstance;

	private static JSONObject sProfile;
	private static JSONArray sFriends;

	private FacebookCallback<LoginResult> mCallback;

	public static LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	/**
	 * The entry point for tests: the account the next login signs in, as its profile (id, name,
	 * email, ...) and its friends (objects with id, name, ...); null for no account. Whoever was
	 * signed in is signed out.
	 */
	public static void setAccount(JSONObject profile, JSONArray friends) {
		sProfile = profile;
		sFriends = friends;
		AccessToken.setCurrentAccessToken(null);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	/**
	 * Signs in the given account, making its token current, then reports onSuccess; without an
	 * account reports onCancel.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> callback = mCallback;
		Handler handler = new Handler(Looper.getMainLooper());
		if (sProfile == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onCancel();
				}
			});
		} else {
			final AccessToken accessToken = new AccessToken(sProfile, sFriends);
			AccessToken.setCurrentAccessToken(accessToken);
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(new LoginResult(accessToken));
				}
			});
		}
	}
}
