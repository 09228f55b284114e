/*
 * Runnable that logs an error naming the action, the sending package and the mismatched saved
 * device id and channel id, then stops the owner's service.
 */
package com.galravan.photon.push.service;

import com.galravan.mdlog.MDLog;

final class ActionKillTask implements Runnable {

	private String action;

	private String fromPkg;

	private String savedDeviceId;

	private String channelId;

	private MsgSendBinder owner;

	ActionKillTask(MsgSendBinder owner,
			String action, String fromPkg, String savedDeviceId,
			String channelId) {
		this.owner = owner;
		this.action = action;
		this.fromPkg = fromPkg;
		this.savedDeviceId = savedDeviceId;
		this.channelId = channelId;
	}

	@Override
	public final void run() {

		MDLog.e("MoPush-Channel",
				"MsgSendBinder executeAction[%s] kill due to : fromPkg[%s] savedDeviceId[%s] != channelId[%s]",
				new Object[] { this.action, this.fromPkg, this.savedDeviceId,
						this.channelId });

		// Reaches the service through the owner's service field, so that field must be set before
		// this task runs.
		this.owner.service.stopSelf();

	}
	
}
