package com.galravan.photon.push.service;

import com.galravan.mdlog.MDLog;

final class ActionKillTask implements Runnable {

	private String action;

	private String fromPkg;

	private String savedDeviceId;

	private String channelId;

	private MsgSendBinder owner;

	ActionKillTask(MsgSendBinder paramMsgSenderImpl,
			String paramStr1, String paramStr2, String paramStr3,
			String paramStr4) {
		this.owner = paramMsgSenderImpl;
		this.action = paramStr1;
		this.fromPkg = paramStr2;
		this.savedDeviceId = paramStr3;
		this.channelId = paramStr4;
	}

	@Override
	public final void run() {

		// Logs before stopping so the mismatch between device and channel is recorded.
		MDLog.e("MoPush-Channel",
				"MsgSendBinder executeAction[%s] kill due to : fromPkg[%s] savedDeviceId[%s] != channelId[%s]",
				new Object[] { this.action, this.fromPkg, this.savedDeviceId,
						this.channelId });

		// Stops only the service reached through the owner binder; the process keeps running.
		this.owner.service.stopSelf();

	}
	
}
