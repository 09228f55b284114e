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

	PacketForwardReceiver(PushService paramPushService) {
		this.service = paramPushService;
	}

	@Override
	public final void onReceivePacket(byte[] paramArrayOfByte) {
		try {
			SessionInfo localSessionInfo = Envelope
					.parseFrom(paramArrayOfByte).getSessionInfo();
			// Session packets for a package that is not installed are logged and dropped before
			// dispatch.
			if (!AppInstallUtil.isInstalled(localSessionInfo.getReceiver())) {
				MDLog.e("MoPush-Notify", "pkg[%s] uninstall",
						localSessionInfo.getReceiver());
				return;
			}
			// Unlike notify packets, no stat is reported and the dispatch result is not checked.
			PushMessageDispatcher.dispatchSession(localSessionInfo);
			return;
		} catch (InvalidProtocolBufferException localInvalidProtocolBufferException) {
			// A parse failure is logged and swallowed.
			MDLog.printErrStackTrace("MoPush-",
					localInvalidProtocolBufferException);
		}
	}
}
