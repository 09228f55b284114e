package com.galravan.photon.push.service;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.baseim.push.PacketReceiver;
import com.galravan.photon.push.NotifyStatReporter;
import com.galravan.photon.push.PushMessageDispatcher;
import com.galravan.photon.push.util.AppInstallUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.talvetra.protocol.Envelope;
import com.talvetra.protocol.MessageInfo;

/**
 * Handles notify packets: the receiver must be installed, and a stat is reported only after a
 * successful dispatch.
 */
final class NotifyPacketReceiver implements PacketReceiver {

	private PushService service;

	NotifyPacketReceiver(PushService paramPushService) {
		this.service = paramPushService;
	}

	@Override
	public final void onReceivePacket(byte[] paramArrayOfByte) {
		try {
			MessageInfo localMessageInfo = Envelope
					.parseFrom(paramArrayOfByte).getMessageInfo();
			// A packet for a package that is not installed is dropped with only an error log.
			if (AppInstallUtil.isInstalled(localMessageInfo.getReceiver())) {
				if (PushMessageDispatcher.dispatchNotify(localMessageInfo))
					NotifyStatReporter.getInstance().report(localMessageInfo.getMsgType(),
							localMessageInfo.getSendTime());
			} else {
				MDLog.e("MoPush-Notify", "pkg[%s] uninstall",
						localMessageInfo.getReceiver());
			}
		} catch (InvalidProtocolBufferException localInvalidProtocolBufferException) {
			// A malformed packet is logged here and not rethrown.
			MDLog.printErrStackTrace("MoPush-",
					localInvalidProtocolBufferException);
		}
	}
}
