/*
 * Stand-in for the Facebook SDK, which cannot be had here. Thrown by the stand-in when a share is
 * shown although Messenger is not installed, or an account's data cannot be read.
 */
package com.facebook;

/**
 * A Facebook failure, with its message.
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
