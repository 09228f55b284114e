package com.galravan.photon.push.thirdparty;

import android.util.Log;

public class PushLogger {
	private static final String TAG = "MoPush-ThirdNotify";
	
	/**
	 * Public and mutable. While false, every method here outputs nothing, stack traces included.
	 */
	public static boolean DEBUG = false;
	
	public static void d(String paramString) {
		if (DEBUG)
			Log.d(TAG, paramString);
	}

	public static void i(String paramString) {
		if (DEBUG)
			Log.i(TAG, paramString);
	}

	public static void v(String paramString) {
		if (DEBUG)
			Log.v(TAG, paramString);
	}

	public static void w(String paramString) {
		if (DEBUG)
			Log.w(TAG, paramString);
	}

	public static void e(String paramString) {
		if (DEBUG)
			Log.e(TAG, paramString);
	}
	
	/**
	 * Prints to standard error, not under TAG.
	 */
	public static void printStack(Throwable paramThrowable) {
		if (DEBUG)
			paramThrowable.printStackTrace();
	}
}
