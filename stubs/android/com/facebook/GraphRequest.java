/*
 * Stand-in for the Facebook SDK, which cannot be had here. There is no graph server: a request
 * answers from the account the token carries (the profile, or the friends under "data"), keeping
 * only the "fields" asked for, on the main thread.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A request for the signed-in account's profile or friends.
 */
public class GraphRequest {

	/** Receives the profile. */
	public interface GraphJSONObjectCallback {

		void onCompleted(JSONObject object, GraphResponse response);
	}

	/** Receives the friends. */
	public interface GraphJSONArrayCallback {

		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken mAccessToken;
	private final GraphJSONObjectCallback mObjectCallback;
	private final GraphJSONArrayCallback mArrayCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
		mAccessToken = accessToken;
		mObjectCallback = objectCallback;
		mArrayCallback = arrayCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, null, callback);
	}

	/** Takes the request's parameters; "fields" (comma-separated) names the keys answered. */
	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/** Answers the request on the main thread. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mObjectCallback != null) {
						JSONObject profile = pickFields(mAccessToken.mProfile);
						mObjectCallback.onCompleted(profile, new GraphResponse(profile));
					} else {
						JSONArray friends = new JSONArray();
						for (int i = 0; i < mAccessToken.mFriends.length(); i++) {
							friends.put(pickFields(mAccessToken.mFriends.getJSONObject(i)));
						}
						mArrayCallback.onCompleted(friends, new GraphResponse(new JSONObject().put("data", friends)));
					}
				} catch (JSONException e) {
					throw new FacebookException(e.getMessage());
				}
			}
		});
	}

	private JSONObject pickFields(JSONObject object) throws JSONException {
		String fields = mParameters.getString("fields");
		if (fields == null) {
			return object;
		}
		return new JSONObject(object, fields.trim().split("\\s*,\\s*"));
	}
}
