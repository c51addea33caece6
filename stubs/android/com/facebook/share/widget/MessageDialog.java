/*
 * Stand-in for the Facebook SDK, which cannot be had here. Sharing goes through Messenger, which is
 * not installed here: canShow answers false, and show throws, as there is nothing to show.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares content through Messenger.
 */
public class MessageDialog {

	private final Activity mActivity;
	private FacebookCallback<Sharer.Result> mCallback;

	public MessageDialog(Activity activity) {
		mActivity = activity;
	}

	/** Keeps the callback for this dialog's shares; none can run here, so it is never called. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		mCallback = callback;
	}

	/** Whether content of this kind can be shared: not without Messenger. */
	public static boolean canShow(Class<?> contentType) {
		return false;
	}

	public static void show(Activity activity, ShareLinkContent content) {
		throw new FacebookException("Messenger is not installed");
	}
}
