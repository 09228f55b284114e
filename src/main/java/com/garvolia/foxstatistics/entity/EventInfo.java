/*
 * Carries one event's page, module, timing, sequence and extras values as public mutable fields.
 * triggerTie starts at EventNameEnum.DEFAULT and isAuto at false; the other fields start at Java
 * defaults (null, 0 or false).
 */
package com.garvolia.foxstatistics.entity;

import org.json.JSONObject;

/**
 * 事件信息
 */
public class EventInfo {

    //页面ID
    public String pageId;

    //页面引用ID
    public String refPageId;

    //页面请求ID
    public String requestId;

    //页面引用请求ID
    public String refRequestId;

    //素材ID
    public String materialId;

    //事件ID
    public String eId;

    //引用事件ID
    public String referEID;

    //Json 位置信息 {@link AppKey#LOC}
    public JSONObject loc;

    //应用状态
    public int applicationState;

    public long gSequence;
    public long clientTime;
    public String sessionId;
    public long sendTime;
    public long syncTime;
    public long sequence;
    public boolean ntpok;

    //Json 额外属性
    public JSONObject extras;
    public String className;

    public double duration;
    /**
     * Starting non-null means readers get DEFAULT, not null, when no trigger type is assigned.
     */
    public EventNameEnum triggerTie = EventNameEnum.DEFAULT;
    public int reportType;
    public String sFrom;
    public boolean isAuto = false;
}
