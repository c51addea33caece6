/*
 * Stand-in for the Facebook SDK, which cannot be had here. The current token only changes when the
 * stand-in's login signs in a test's account or LoginManager.setAccount signs it out.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears every change of the current access token from its construction until stopTracking().
 */
public abstract class AccessTokenTracker {

	static final List<AccessTokenTracker> sTrackers = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		sTrackers.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking() {
		sTrackers.remove(this);
	}
}
