/*
 * Sends a watch call to the remote channel when one is connected, logging any error, then marks
 * the fixed-channel watch as done on the bridge, even after a failure.
 */
package com.galravan.photon.push;

import com.galravan.mdlog.MDLog;
import com.galravan.photon.push.channel.ChannelRemote;

final class WatchFixChannelTask implements Runnable
{
    @Override
    public final void run()
    {
        try
        {
            MDLog.e("MoPush-Channel", "ChannelBridge watchFixChannelIdChange");

            ChannelRemote channel = ChannelBridge.connection.getRemote();

            if (channel != null)
            {
                channel.call(null, "watch");
            }
        }
        catch (Throwable e)
        {
            MDLog.printErrStackTrace("MoPush-Channel", e);
        }

        ChannelBridge.setFixChannelWatched(true);
    }
}
