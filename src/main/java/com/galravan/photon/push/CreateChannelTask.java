/*
 * Runnable that logs the request and then has the bridge create the channel.
 */
package com.galravan.photon.push;

import com.galravan.mdlog.MDLog;

final class CreateChannelTask implements Runnable
{
    @Override
    public final void run()
    {
        MDLog.i("MoPush-Channel", "createChannel");
        ChannelBridge.createChannel();
    }
}
