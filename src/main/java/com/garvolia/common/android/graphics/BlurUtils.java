/*
 * Blurs a bitmap with RenderScript's intrinsic blur, sharing one lazily created RenderScript
 * context across calls. A persisted timestamp is written before each blur and cleared after it. If
 * the first call in a process finds a timestamp less than a day old, an earlier blur did not
 * finish. Every later call in that process then returns an unblurred ARGB_8888 copy instead.
 */
package com.garvolia.common.android.graphics;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.j.prefs.LongPreference;

import java.util.concurrent.TimeUnit;

public final class BlurUtils {

	/**
	 * 25 is the largest radius ScriptIntrinsicBlur accepts.
	 */
	public static int DEFAULT_RADIUS = 25;

	private BlurUtils() {

	}

	private static Object renderScript = null;
	private static boolean checked = false;
	private static boolean renderScriptUnavailable = false;
	// Non-zero while a blur runs; a value left over means an earlier blur did not finish
	private static final LongPreference runningState =
			new LongPreference("renderscript_running11", 0L, false);

	public static Bitmap blur(Bitmap src, final int blurRadius, final boolean forceCopy) {
		// Checked once per process; a stored 0 is far more than a day old, so RenderScript stays
		// on.
		if (!checked) {
			if (System.currentTimeMillis() - runningState.get().longValue() < TimeUnit.DAYS
					.toMillis(1)) {
				renderScriptUnavailable = true;
			}
			checked = true;
		}

		if (renderScriptUnavailable) {
			return src.copy(Bitmap.Config.ARGB_8888, true);
		}
		runningState.set(System.currentTimeMillis());

		long nowTime = SystemClock.uptimeMillis();
		int width = src.getWidth();
		int height = src.getHeight();
		// Sizes are cut down to a multiple of 4, keeping the top-left part; for example, 103
		// becomes 100.
		int croppedWidth = (width - width % 4);
		int croppedHeight = (height - height % 4);
		
		if (croppedWidth != width || croppedHeight != height) {
			src = Bitmap.createBitmap(src, 0, 0, croppedWidth, croppedHeight);
		}
		// Without forceCopy, an ARGB_8888 bitmap that needed no crop is blurred in place.
		if (src.getConfig() == null || src.getConfig() != Bitmap.Config.ARGB_8888 || forceCopy) {
			src = src.copy(Bitmap.Config.ARGB_8888, true);
		}

		try {
			RenderScript rs = (RenderScript) renderScript;
			if (rs == null) {
				rs = RenderScript.create(BaseApplication.instance);
				renderScript = rs;
			}
			final Allocation input = Allocation.createFromBitmap(rs, src);
			final Allocation output = Allocation.createTyped(rs, input.getType());

			ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			try {
				blur.setRadius(blurRadius);
				blur.setInput(input);
				blur.forEach(output);
				output.copyTo(src);
			} finally {
				blur.destroy();
				output.destroy();
				input.destroy();
			}
		} catch (Throwable t) {
			// Errors, such as a radius that setRadius rejects, are reported, and src is returned
			// without the blur.
			BaseApplication.instance.reportError(t);
		}
		runningState.set(0L);
		return src;
	}

}
