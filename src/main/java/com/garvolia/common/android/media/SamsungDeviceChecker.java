/*
 * Reports a device as problematic when its brand is Samsung and its model is one of five listed GT
 * models.
 */
package com.garvolia.common.android.media;

import android.os.Build;

/**
 * Matches a fixed set of Samsung models.
 */
class SamsungDeviceChecker {

	public static boolean isProblematicDevice()
	{
		return isSamsungBlacklisted();
	}

	private static boolean isSamsungBlacklisted()
	{
		// Brand and model are both compared ignoring case.
		boolean isSamsung = "samsung".equalsIgnoreCase(Build.BRAND);
		if (!isSamsung)
		{
			return false;
		}
		return "GT-I9208".equalsIgnoreCase(Build.MODEL)	|| "GT-I9150".equalsIgnoreCase(Build.MODEL)
			|| "GT-I9152".equalsIgnoreCase(Build.MODEL)	|| "GT-I9200".equalsIgnoreCase(Build.MODEL)
			|| "GT-I9205".equalsIgnoreCase(Build.MODEL);
	}
}
