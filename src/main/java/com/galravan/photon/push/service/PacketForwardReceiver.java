/*
 * Parses each raw packet as an Envelope and forwards its SessionInfo to
 * PushMessageDispatcher.dispatchSession, but only when the receiver package is installed.
 */
package com.galravan.photon.push.service;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.baseim.push.PacketReceiver;
import com.galravan.photon.push.PushMessageDispatcher;
import com.galravan.photon.push.util.AppInstallUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.talvetra.protocol.Envelope;
import com.talvetra.protocol.SessionInfo;

final class PacketForwardReceiver implements PacketReceiver {
	
	private PushService service;

	PacketForwardReceiver(PushService service) {
		this.service = service;
	}

	@Override
	public final void onReceivePacket(byte[] packet) {
		try {
			SessionInfo session = Envelope
					.parseFrom(packet).getSessionInfo();
			// A session for a package that isn't installed is logged under the notify tag and
			// dropped without dispatch.
			if (!AppInstallUtil.isInstalled(session.getReceiver())) {
				MDLog.e("MoPush-Notify", "pkg[%s] uninstall",
						session.getReceiver());
				return;
			}
			PushMessageDispatcher.dispatchSession(session);
			return;
		} catch (InvalidProtocolBufferException e) {
			// Parse failures are logged and swallowed.
			MDLog.printErrStackTrace("MoPush-",
					e);
		}
	}
}
