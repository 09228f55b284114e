package com.weltelor.abtest;

/**
 * 获取实验回调信息
 */
public abstract class ABCallback {
    /** 获取到用户维度的实验信息 **/
    public abstract void onUserAbTest();

    /** 获取到设备纬度的实验信息 **/
    public abstract void onDeviceAbTest();

    /** 请求实验失败的时候调用 **/
    public abstract void onFailure();

    /** 获取到设备纬度的实验信息且oneId不为空的时候 **/
    public void onComplete(){}
}
