/*
 * Runnable that ends the whole current process by killing its own pid.
 */
package com.galravan.photon.push.service;

import android.os.Process;

final class ProcessKiller implements Runnable {

	private PushService service;

	ProcessKiller(PushService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Process.killProcess(Process.myPid());
	}
}
