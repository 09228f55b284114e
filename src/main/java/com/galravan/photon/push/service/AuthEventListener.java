package com.galravan.photon.push.service;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.AuthListener;

final class AuthEventListener implements AuthListener {

	private PushService service;

	AuthEventListener(PushService paramPushService) {
		this.service = paramPushService;
	}

	@Override
	public final void onAuthEvent(int paramInt) {
		// Stop the service on auth rejection codes
		if ((paramInt == 409) || (paramInt == 403)) {
			MDLog.i("MoPush-IM", "PushService stopSelf onAuthEvent(%d)",
					new Object[] { Integer.valueOf(paramInt) });
			// Any other event code is ignored and leaves the service running.
			this.service.stopSelf();
		}
	}
}
