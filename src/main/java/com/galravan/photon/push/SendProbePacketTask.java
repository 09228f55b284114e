/*
 * Asks the remote channel, if one is connected, to send a probe packet; any exception, including
 * one from getRemote, is swallowed.
 */
package com.galravan.photon.push;

import com.galravan.photon.push.channel.ChannelRemote;

final class SendProbePacketTask implements Runnable
{
    @Override
    public final void run()
    {
        try
        {
            ChannelRemote channel = ChannelBridge.connection.getRemote();

            if (channel != null)
            {
                channel.call(null, "send_probe_packet");
            }
        }
        catch (Exception e)
        {
            // probe failures are ignored
        }
    }
}
