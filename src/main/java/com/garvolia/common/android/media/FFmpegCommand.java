/*
 * Runs an FFmpeg command line through the native videokit library, which SoLoader loads when the
 * class initializes.
 */
package com.garvolia.common.android.media;

import com.facebook.soloader.SoLoader;

public class FFmpegCommand {

	public static void execute(String[] args) {
		int result = run(args);
		// Any nonzero exit code becomes an unchecked FFmpegException.
		if (result != 0) {
			throw new FFmpegException("FFmpeg command failed with code " + result);
		}
	}

	static {
		SoLoader.loadLibrary("videokit");
	}

	private static native int run(String[] args);

	public static class FFmpegException extends RuntimeException {
		public FFmpegException(String message) {
			super(message);
		}
	}
}
