// A stand-in for the Alipay SDK's EnvUtils (com.alipay.sdk.app), which no registry serves: which
// Alipay environment (online or sandbox) the SDK would talk to.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
