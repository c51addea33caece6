/*
 * Keeps the running Application in a static field when it is created, so the static helpers below
 * can reach the default shared preferences from any class without a Context.
 */
package com.valnolio.Smart;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application; holds the one preferences file that every screen reads and writes.
 */
public class SmartApplication extends Application {

	private static SmartApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	/**
	 * Depends on onCreate having already set mInstance.
	 */
	public static SharedPreferences readSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mInstance);
	}

	public static void writeSharedPreferences(String key, boolean value) {
		// commit() saves synchronously, so a read right after this call sees the new value.
		readSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static void writeSharedPreferences(String key, String value) {
		readSharedPreferences().edit().putString(key, value).commit();
	}
}
