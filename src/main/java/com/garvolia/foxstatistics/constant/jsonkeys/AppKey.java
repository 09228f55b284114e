/*
 * Defines the short JSON field names for app-level and event-level values in a statistics payload:
 * page, module and material IDs, session, versions, timing and sequence counters, location, user
 * identity and privacy settings. Each key is a public static final String with a literal value, so
 * Java treats it as a compile-time constant. Other classes copy that literal into their own
 * bytecode when compiled, and changing a value here takes effect there only after they are
 * recompiled. A changed value also renames the JSON field any payload consumer must read. Keys
 * beginning with "sets." hold the dot as part of one literal string; nothing in this class splits
 * them into nested objects. Most keys are two to eight lowercase characters, and each value is
 * distinct within this class. PAGE_EXTRAS ("pageExtras") is the one camel-case key, and callers
 * must match its exact case.
 */
package com.garvolia.foxstatistics.constant.jsonkeys;

/**
 * Json应用信息key
 */

public class AppKey {
//    应用信息
    /**
     * 页面id
     */
    public final static String PAGE_ID = "pid";
    /**
     * 页面引用id
     */
    public final static String PAGE_REF_PID = "refpid";

    /**
     * 页面请求id
     */
    public final static String PAGE_REQUEST_ID = "reqid";

    /**
     * 页面引用请求ID
     */
    public final static String PAGE_REF_REQUEST_ID = "refreqid";

    /**
     * 模块ID
     */

    public final static String MODULE_EID = "eid";

    /**
     * 引用模块ID
     */
    public final static String MODULE_REFER_EID = "refereid";

    /**
     * 素材ID
     */
    public final static String MODULE_MATERIAL_ID = "mid";


    /**
     * 会话id
     */
    public final static String SESSION_ID = "tss";


    /**
     * 伸展图ID
     */
    public final static String ABTEST = "ab";


    /**
     * 版本号
     */

    public final static String APP_VERSION = "appv";

    /**
     * build号
     */
    public final static String BUILD_ID = "build";

    /**
     * SDK版本号
     */
    public final static String SDK_VERSION = "sdkv";


    /**
     * 渠道号
     */
    public final static String SFROM = "sf";

    /**
     * 应用状态
     */
    public final static String APPLICATION_STATE = "state";

    /**
     * 循环计数器递增值
     */
    public final static String G_SEQUENCE = "gseq";

    /**
     * Utc时间（单位ms）
     */
    public static final String CLIENT_TIME = "cttm";

    /**
     * 当前用户位置
     */
    public static final String LOC = "loc";

    /**
     * 纬度
     */
    public static final String LAT = "lat";

    /**
     * 经度
     */
    public static final String LNG = "lng";



    /**
     * 页面停留时长
     */
    public static final String DURATION = "duration";

    /**
     * 触发埋点类别（事件类型）
     */
    public static final String TRIGGER_TIE = "tt";

    /**
     * 上报类型
     */
    public final static String REPORT_TYPE = "rt";


    /**
     * 是否为自动埋点
     */
    public final static String IS_AUTO = "isauto";

    /**
     * event prefrence info(Json)
     */
    public static final String EXTRAS = "exts";

    /**
     * 自定义页面额外属性 Json
     */

    public static final String PAGE_EXTRAS = "pageExtras";

    /**
     * 系统额外属性
     */
    public static final String SYS_EXTRAS = "sysext";


    /**
     * 当前Activity或者Fragment名字
     */
    public final static String CLASS_NAME = "clsnm";

    /**
     * 包名
     */
    public final static String PACKAGE_NAME = "pkg";

    /**
     * 是否同步时间
     */

    public final static String NTP_OK = "ntpok";

    /**
     * 上报时间（上报到服务器的时间）
     */
    public final static String SEND_TIME = "sdtm";


    /**
     * 同步时间（同步服务器的时间）
     */

    public final static String SYNC_TIME = "sttm";

    /**
     * 顺序递增的sequence
     */
    public final static String SEQUENCE = "seq";

    /*
    用户IM身份验证
     */
    public final static String USERTOKEN = "ut";

    /**
     * 用户ID
     */
    public final static String USERID = "uid";

    /**
     * 轻量级用户资料
     */
    public final static String USER_PROFILE = "upf";

    /**
     * 登录类型
     */
    public final static String LOGIN_TYPE = "lgtp";

    /**
     * 电话号码
     */
    public final static String TELEPHONE_NUMBER = "tn";


    //隐私配置
    public final static String PRIVACY_SETTINGS = "sets.pvc";

    /**
     * 其它设置
     */
    public static final String OTHER_SETTINGS = "sets.osets";


    /**
     * 精度范围
     */
    public final static String GEO_RANGE = "sets.grg";

    /**
     * 年龄范围
     */
    public final static String AGE_RANGE = "sets.arg";

    /**
     * 性别设置
     */
    public final static String SEX_SET = "sets.sex";


//    位置信息使用的渠道（eg：GPS/网络/其他）
    public final static String LOCATE_SET = "sets.locset";
    /**
     * Shares the locating-channel comment above with LOCATE_SET. The two keys differ only in their
     * last segment, "locuse" versus "locset", so a typo silently selects the other field.
     */
    public final static String LOCATE_SET_USED = "sets.locuse";


    //    设置内的通知信息（eg：Push/Email/短信）

    public final static String NOTICE_SETTINGS = "sets.nt";
}
