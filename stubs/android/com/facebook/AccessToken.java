/*
 * Stand-in for the Facebook SDK, which cannot be had here. There is no Facebook: a token only
 * carries the account a test gave to LoginManager.setAccount, and the graph requests answer from it.
 */
package com.facebook;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A signed-in account: its profile and its friends. One token at a time is current.
 */
public class AccessToken {

	private static AccessToken sCurrentAccessToken;

	final JSONObject mProfile;
	final JSONArray mFriends;

	public AccessToken(JSONObject profile, JSONArray friends) {
		mProfile = profile;
		mFriends = friends;
	}

	/** The token of the account signed in now, or null when none is. */
	public static AccessToken getCurrentAccessToken() {
		return sCurrentAccessToken;
	}

	/** Makes the given token (or null) current and tells every tracker still tracking. */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken oldAccessToken = sCurrentAccessToken;
		sCurrentAccessToken = accessToken;
		// Calls trackers at once; the SDK tells them later by broadcast.
		for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(AccessTokenTracker.sTrackers)) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
		}
	}
}
