/*
 * Parses each raw packet as an Envelope and passes its MessageInfo to
 * PushMessageDispatcher.dispatchNotify when the receiver package is installed; only a dispatch
 * that returns true is reported with its message type and send time.
 */
package com.galravan.photon.push.service;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.baseim.push.PacketReceiver;
import com.galravan.photon.push.NotifyStatReporter;
import com.galravan.photon.push.PushMessageDispatcher;
import com.galravan.photon.push.util.AppInstallUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.talvetra.protocol.Envelope;
import com.talvetra.protocol.MessageInfo;

final class NotifyPacketReceiver implements PacketReceiver {

	private PushService service;

	NotifyPacketReceiver(PushService service) {
		this.service = service;
	}

	@Override
	public final void onReceivePacket(byte[] packet) {
		try {
			MessageInfo info = Envelope
					.parseFrom(packet).getMessageInfo();
			if (AppInstallUtil.isInstalled(info.getReceiver())) {
				if (PushMessageDispatcher.dispatchNotify(info))
					NotifyStatReporter.getInstance().report(info.getMsgType(),
							info.getSendTime());
			} else {
				MDLog.e("MoPush-Notify", "pkg[%s] uninstall",
						info.getReceiver());
			}
		} catch (InvalidProtocolBufferException e) {
			// A packet that fails to parse is logged and dropped, so nothing is dispatched or
			// reported for it.
			MDLog.printErrStackTrace("MoPush-",
					e);
		}
	}
}
