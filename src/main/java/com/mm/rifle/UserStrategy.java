/*
 * Settings for the SDK, assembled with Builder and passed to Rifle.init, where the result becomes
 * RifleContext.strategy. Rifle.init reads the two collector switches. NativeCollector reads the
 * library loader, consumeCrash, nativePrintOtherThread and the crash callback. The remaining
 * values are exposed through getters.
 */
package com.mm.rifle;

public class UserStrategy {

    /**
     * Each setter stores one value and returns this for chaining. build can be called more than
     * once, and each call copies the current values into a new UserStrategy.
     */
    public static final class Builder {

        // 异常回调
        public CrashCallback crashCallback;

        // 是否吞掉异常
        public boolean consumeCrash;

        // 是否开启native异常采集
        public boolean enableNativeCollector = true;

        // 是否开启java异常采集
        public boolean enableJavaCollector = true;

        // 是否为beta版本
        public boolean betaVersion;

        // 表示版本号的字符串
        public String versionCode;

        // 表示版本名称的字符串
        public String versionName;

        // 表示当前的渠道
        public String channel;

        // 自定义library加载器
        public ILibraryLoader libraryLoader;

        // 获取当前页面
        public IPageNameProvider pageNameProvider;

        // 是否开启native异常采集后，其他线程信息也打印
        public boolean nativePrintOtherThread = true;

        // 是否记录页面跳转历史
        public boolean recordPageHistory = true;

        /**
         * Four switches default to true: both collectors, nativePrintOtherThread and
         * recordPageHistory. consumeCrash and betaVersion default to false, and every reference
         * defaults to null.
         */
        public UserStrategy build() {
            return new UserStrategy(this);
        }

        public Builder crashCallback(CrashCallback callback) {
            crashCallback = callback;
            return this;
        }

        public Builder consumeCrash(boolean consume) {
            consumeCrash = consume;
            return this;
        }

        public Builder enableNativeCollector(boolean enable) {
            enableNativeCollector = enable;
            return this;
        }

        public Builder enableJavaCollector(boolean enable) {
            enableJavaCollector = enable;
            return this;
        }

        public Builder isBetaVersion(boolean beta) {
            betaVersion = beta;
            return this;
        }

        public Builder versionCode(String version) {
            versionCode = version;
            return this;
        }

        public Builder versionName(String name) {
            versionName = name;
            return this;
        }

        public Builder channel(String chanel) {
            channel = chanel;
            return this;
        }

        public Builder libraryLoader(ILibraryLoader loader) {
            libraryLoader = loader;
            return this;
        }

        public Builder pageNameProvider(IPageNameProvider provider) {
            pageNameProvider = provider;
            return this;
        }

        public Builder nativePrintOtherThread(boolean print) {
            nativePrintOtherThread = print;
            return this;
        }

        public Builder recordPageHistory(boolean record) {
            recordPageHistory = record;
            return this;
        }

    }

    /**
     * These fields are public and non-final, so they can change after build. The collector
     * switches are read only once, in Rifle.init, so changing them later has no effect there.
     */
    public CrashCallback crashCallback;

    /**
     * NativeCollector.init passes this value to nativeInit.
     */
    public boolean consumeCrash;

    public boolean enableNativeCollector;

    public boolean enableJavaCollector;

    public boolean betaVersion;

    public String versionCode;

    public String versionName;

    public String channel;

    /**
     * Also passed to nativeInit as its last argument.
     */
    public boolean nativePrintOtherThread;

    public ILibraryLoader libraryLoader;

    public IPageNameProvider pageNameProvider;

    public boolean recordPageHistory;

    /**
     * Copies each builder field. Objects such as the callback, loader and provider are shared, not
     * cloned.
     */
    public UserStrategy(Builder builder) {
        crashCallback = builder.crashCallback;
        consumeCrash = builder.consumeCrash;
        enableNativeCollector = builder.enableNativeCollector;
        enableJavaCollector = builder.enableJavaCollector;
        versionCode = builder.versionCode;
        versionName = builder.versionName;
        channel = builder.channel;
        libraryLoader = builder.libraryLoader;
        pageNameProvider = builder.pageNameProvider;
        nativePrintOtherThread = builder.nativePrintOtherThread;
        recordPageHistory = builder.recordPageHistory;
        betaVersion = builder.betaVersion;
    }

    public CrashCallback getCrashCallback() {
        return crashCallback;
    }

    public boolean isConsumeCrash() {
        return consumeCrash;
    }

    public boolean isEnableNativeCollector() {
        return enableNativeCollector;
    }

    public boolean isEnableJavaCollector() {
        return enableJavaCollector;
    }

    public boolean isBetaVersion() {
        return betaVersion;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isNativePrintOtherThread() {
        return nativePrintOtherThread;
    }

    /**
     * A null loader makes NativeCollector use System.loadLibrary alone.
     */
    public ILibraryLoader getLibraryLoader() {
        return libraryLoader;
    }

    public IPageNameProvider getPageNameProvider() {
        return pageNameProvider;
    }

    public boolean isRecordPageHistory() {
        return recordPageHistory;
    }

}
