package com.weltelor.abtest;

import com.weltelor.abtest.model.Gender;

import java.util.Date;

/**
 * 云测的用户基本信息抽象接口
 */
public interface ABUserProfile {

    /**
     * 获取实验平台接口的地址前缀
     * @return 请求地址前缀
     */
    String getBaseUrl();

    /**
     * 获取当前应用版本号信息
     * @return 版本号
     */
    String getAppVersion();

    /**
     * 获取设备渠道信息
     * @return 渠道号
     */
    String getAffiliate();


    /**
     * 获取当前设备的uuid信息
     * @return uuid信息
     */
    String getDeviceId();

    /**
     * 获取指获取oneId
     */
    String getOneId();

    /**
     * 获取用户的性别
     * @return 性别枚举
     */
    Gender getGender();

    /**
     * 获取用户的创建时间
     * @return 用户创建时间
     */
    Date getUserCreatedTime();

    /**
     * 注册所在的区域
     *  @return 区域
     */

    public String getRegisterRegion();

    /**
     * 用户的来源信息
     *
     * @return 用户来源
     */

    public String getUserSource();

    /**
     * 获取请求签名使用的key
     */
    String getSignKey();
}
