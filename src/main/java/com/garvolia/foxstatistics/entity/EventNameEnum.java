/*
 * Lists the event kinds the SDK records, each with the short code that Reporter writes as both the
 * stored event name and the json trigger value.
 */
package com.garvolia.foxstatistics.entity;

/**
 * 事件类型（埋点触发类别），value is what goes out under AppKey.TRIGGER_TIE.
 */
public enum EventNameEnum {
    DEFAULT("default"),
    APPSTART("appstart"),
    APPQUIT("appquit"),
    APPEXIT("appexit"),
    APPCRASH("appcrash"),
    PAGE_VIEW("pv"),
    PAGE_DISAPPEAR("pd"),
    MODULE("me"),
    MODULE_CLICK("mc"),
    MODULE_VIEW("mv"),
    MODULE_SLIDER("ms"),
    MODULE_VIEW_LIST("ml"),
    BIZ_ORDER("bo"),
    BIZ_PAY("bp"),
    USER_BEHAVIOR_COMPLEMENT("ubc"),
    SYS_CHECK("sc");

    private final String value;

    EventNameEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
