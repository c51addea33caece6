/*
 * Stand-in for the Facebook SDK, which cannot be had here. No Facebook screen is ever opened, so
 * the login and share results go straight to their callbacks and no activity result is its own.
 */
package com.facebook;

import android.content.Intent;

/**
 * What a screen hands its activity results to, for the login and share callbacks it registered.
 */
public class CallbackManager {

	/** Makes the screen's CallbackManager. */
	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/**
	 * Answers whether the result belongs to a Facebook screen; none is ever started here, so none
	 * does and the screen handles it itself.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
