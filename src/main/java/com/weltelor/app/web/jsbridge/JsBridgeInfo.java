package com.weltelor.app.web.jsbridge;

import java.lang.reflect.Method;

/**
 * 表示桥接类和方法的信息
 */
public class JsBridgeInfo {

    /**
     * 方法所属的桥接类
     */
    public Class<? extends BaseJsBridge> bridgeClass;

    /**
     * 方法
     */
    public Method method;
}
