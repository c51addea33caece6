/*
 * Stand-in for the Facebook SDK, which cannot be had here. The stand-in's login calls it on the
 * main thread: onSuccess with a test's account, onCancel without one.
 */
package com.facebook;

/**
 * The outcome of a login or a share.
 */
public interface FacebookCallback<T> {

	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
