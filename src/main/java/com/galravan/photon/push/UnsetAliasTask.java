/*
 * Sends the stored alias and this app's package name to the remote channel as an unset_alias call;
 * when no remote is connected the task does nothing and the alias isn't kept for later.
 */
package com.galravan.photon.push;

import android.os.Bundle;

import com.galravan.photon.push.channel.ChannelRemote;
import com.galravan.photon.push.util.PackageUtil;

final class UnsetAliasTask implements Runnable
{
    UnsetAliasTask(String alias)
    {
        this.alias = alias;
    }


    private String alias;


    @Override
    public final void run()
    {
        ChannelRemote channel = ChannelBridge.connection.getRemote();

        if (channel != null)
        {
            Bundle bundle = new Bundle();

            bundle.putString("key_alias", alias);
            bundle.putString("key_pkg", PackageUtil.getPackageName());

            channel.call(bundle, "unset_alias");
        }
    }
}
