/*
 * Lists the short JSON field names for device attributes: OS and model, hardware and SIM
 * identifiers, network and Wi-Fi, locale and time zone, screen, sensor, power and permission
 * states. Like the other key classes, each value is a compile-time string constant inlined into
 * callers, so any change needs their recompilation. Every code is distinct within this class. The
 * phone-number key here ("tgtn") is separate from AppKey's TELEPHONE_NUMBER ("tn"), so the two
 * values never collide in one payload.
 */
package com.garvolia.foxstatistics.constant.jsonkeys;

/**
 * Json设备信息key
 */

public class DeviceKey {

    /**
     * 客户端类型
     */
    public final static String CLIENT_TYPE = "ct";


    /**
     * 操作系统版本
     */
    public final static String OS_VERSION = "osv";


    /**
     * 设备型号
     */
    public final static String DEVICE_MODEL = "dm";
    /**
     * 操作系统
     */
    public final static String OS = "os";


    /**
     * Android ID
     */
    public final static String ANDROID_ID = "aa";


    /**
     * 应用的推送 UUID
     */
    public final static String PUSH_UUID = "puuid";

    /**
     * 网络类型
     */
    public final static String NETWORK = "net";

    /**
     * 设备注册id
     */
    public final static String LOCAL_ID = "localid";

    /**
     * 手机品牌
     */

    public final static String BRAND = "brand";
    /**
     * 运营商
     */
    public final static String MOBILE_OPERATOR = "mno";

    /**
     * 设备联合ID
     */
    public final static String UNION_ID = "unionid";

    /**
     * 设备sim iccid
     */
    public final static String ICC_ID = "icd";

    /**
     * 设备sim IMSI
     */
    public final static String IMSI = "imc";


    /**
     * 设备wifi的mac值
     */
    public final static String WIFI_MAC = "wm";


    /**
     * 设备wifi的ssid
     */
    public final static String SSID = "ssid";

    /**
     * 系统语言
     */
    public final static String LANGUAGE = "lang";

    /**
     * 国家地区编码（eg：zh_CN）
     */
    public final static String LOCALE = "locale";

    /**
     * 当前时间所属时区
     */
    public final static String TIMEZONE = "tz";

    /**
     * 屏幕宽度/高度
     */
    public final static String SCREEN = "sc";

    /**
     * push授权状态
     */
    public final static String PUSH_STATUS = "ps";

    /**
     * GPS状态
     */
    public final static String GPS_STATUS = "gs";


    /**
     * 通话状态
     */
    public final static String VOICE_STATUS = "vs";


    /**
     * These hardware-identifier keys keep the "a" prefix that ANDROID_ID ("aa") uses. That keeps
     * device identifiers in one short-code family.
     */
    public final static String ADVERSISING_ID = "aad"; // 广告ID
    public final static String MEID = "am";
    public final static String IMEI1 = "aio";
    public final static String IMEI2 = "ait";
    public final static String SERIAL_NUM = "asn";


    /**
     * Bluetooth and Wi-Fi state keys end in "s", as PUSH_STATUS ("ps"), GPS_STATUS ("gs") and
     * VOICE_STATUS ("vs") do.
     */
    public final static String BLUETOOTH_STATUS = "bts";
    public final static String WIFI_STATUS = "wfs";

    /**
     * Signal strength has its own key apart from WIFI_STATUS ("wfs"), so one payload can carry
     * both.
     */
    public final static String WIFI_STRENGTH = "wfstth";

    // 电池
    public final static String BATTERY = "btry";
    /**
     * Charging state is a separate key from BATTERY ("btry").
     */
    public final static String IS_CHARGING = "chrg";




    // 陀螺仪
    public final static String GYRO = "gyro";


//    其他设备信息
    public final static String TELE_NUM = "tgtn"; // 电话号码


    /**
     * 其他基本固有属性信息
     */
    public final static String OTHER_DEVICE_INFO = "odevs";
}
