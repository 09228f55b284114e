/*
 * Runnable that asks the shared channel controller to bind, using the app identity and connection
 * held statically by the bridge.
 */
package com.galravan.photon.push;

/**
 * Channel绑定任务.
 */
final class ChannelBindTask implements Runnable
{
    @Override
    public final void run()
    {
        ChannelController.instance.bind(ChannelBridge.context, ChannelBridge.appId, ChannelBridge.appKey, ChannelBridge.connection);
    }
}
