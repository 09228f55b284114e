/*
 * Gives the JSON field names describing where a user or install came from: campaign tags, system
 * and local channels, push and device tokens, encrypted IDs and the H5 cookie. The five standard
 * UTM parameter names keep their usual utm_ spelling; the other keys use short codes.
 */
package com.garvolia.foxstatistics.constant.jsonkeys;

/**
 * Json来源信息key
 */

public class SourceKey {


    /**
     * 字段名称：utm_content
     */
    public final static String UTM_CONTENT = "utm_content";


    /**
     * 字段名称：utm_medium
     */
    public final static String UTM_MEDIUM = "utm_medium";

    /**
     * 来源渠道
     */
    public final static String UTM_SOURCE = "utm_source";

    /**
     * 模式
     */
    public final static String MODE = "mode";

    /**
     * 字段名称：utm_term
     */
    public final static String UTM_TERM = "utm_term";

    // h5打点独有
    /**
     * h5打点用的cookie
     */
    public final static String H5_COOKIE = "cuid";

    /**
     * 系统渠道
     */
    public final static String CH = "ch";

    /**
     * 本地渠道
     */
    public final static String LCH = "lch";

    /**
     * MSA 设备ID
     */
    public final static String MSAID = "msaid";

    /**
     * 推送ID
     */
    public final static String PUSHID = "pushid";
    /**
     * Android 设备推送 token
     */
    public final static String ANDROID_DEVICE_TOKEN = "adtk";


    /**
     * 经过加密后的联合ID
     */
    public final static String S_UNION_ID = "sunionid";

    /**
     * 经过加密后的用户ID
     */
    public final static String S_USER_ID = "suid";

    public final static String INTL = "intl";

    /**
     * 应用
     */
    public final static String APP_NAME = "app";

    /**
     * UTM 相关
     */
    public final static String UTM = "utm";
    /**
     * Completes the five standard UTM fields declared above. It is distinct from the combined
     * "utm" key just before it.
     */
    public final static String UTM_CAMPAIGN = "utm_campaign";

    /**
     * The local source key "ls" is distinct from the local channel key LCH ("lch").
     */
    public static final String LOCAL_SOURCE = "ls";

    /**
     * 追踪渠道
     */
    public final static String TRACECH = "tch";
}
