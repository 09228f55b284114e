/*
 * Auth listener that stops the push service when an auth event reports code 409 or 403; every
 * other code is ignored.
 */
package com.galravan.photon.push.service;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.AuthListener;

final class AuthEventListener implements AuthListener {

	private PushService service;

	AuthEventListener(PushService service) {
		this.service = service;
	}

	@Override
	public final void onAuthEvent(int code) {
		// Stop the service on auth rejection codes
		if ((code == 409) || (code == 403)) {
			MDLog.i("MoPush-IM", "PushService stopSelf onAuthEvent(%d)",
					new Object[] { Integer.valueOf(code) });
			this.service.stopSelf();
		}
	}
}
