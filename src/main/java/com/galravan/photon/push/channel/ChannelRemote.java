/*
 * One string-named command call taking and returning a Bundle.
 */
package com.galravan.photon.push.channel;

import android.os.Bundle;

/**
 * 推送服务对外的命令入口：cmd 为命令名，bundle 为参数，返回命令结果。
 */
public interface ChannelRemote {

    Bundle call(Bundle bundle, String cmd);
}
