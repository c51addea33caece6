/*
 * Stand-in for the Facebook SDK, which cannot be had here. Made by the stand-in's LoginManager for
 * the account a test gave.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A finished login: the token of the account signed in.
 */
public class LoginResult {

	private final AccessToken mAccessToken;

	LoginResult(AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}
}
