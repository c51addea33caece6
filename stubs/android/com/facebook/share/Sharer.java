/*
 * Stand-in for the Facebook SDK, which cannot be had here. Messenger is not installed here, so no
 * share ever completes and no Result is made.
 */
package com.facebook.share;

/**
 * Shares content; its Result is what a finished share hands its callback.
 */
public interface Sharer {

	/** A finished share. */
	class Result {
	}
}
