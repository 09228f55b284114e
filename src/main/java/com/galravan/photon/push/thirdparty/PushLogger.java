/*
 * Static logging helpers that write to the Android log under one tag only while the public DEBUG
 * flag is true; otherwise each call does nothing.
 */
package com.galravan.photon.push.thirdparty;

import android.util.Log;

public class PushLogger {
	private static final String TAG = "MoPush-ThirdNotify";
	
	public static boolean DEBUG = false;
	
	public static void d(String message) {
		if (DEBUG)
			Log.d(TAG, message);
	}

	public static void i(String message) {
		if (DEBUG)
			Log.i(TAG, message);
	}

	public static void v(String message) {
		if (DEBUG)
			Log.v(TAG, message);
	}

	public static void w(String message) {
		if (DEBUG)
			Log.w(TAG, message);
	}

	public static void e(String message) {
		if (DEBUG)
			Log.e(TAG, message);
	}
	
	/**
	 * Prints through printStackTrace, not through Log with the tag.
	 */
	public static void printStack(Throwable throwable) {
		if (DEBUG)
			throwable.printStackTrace();
	}
}
