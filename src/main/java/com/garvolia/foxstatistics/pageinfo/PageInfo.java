/*
 * Mutable holder for a page's identifiers: its own page and request ids, the referring page and
 * request ids, a class name, and a JSON object of extras. Every field except className has a
 * setter, so className is fixed at construction.
 */
package com.garvolia.foxstatistics.pageinfo;

import org.json.JSONObject;

public class PageInfo {
    private String pageId;
    private String requestId;
    private String refPageId;
    private String refRequestId;
    private String className;
    private JSONObject pageExtras;

    /**
     * Leaves requestId, refPageId, refRequestId and pageExtras null until their setters are
     * called.
     */
    public PageInfo(String pageId, String className) {
        this.pageId = pageId;
        this.className = className;
    }

    /**
     * Stores each argument as given, with no null checks and no copy of pageExtras.
     */
    public PageInfo(String pageId, String requestId, String refPageId, String refRequestId, String className, JSONObject pageExtras) {
        this.pageId = pageId;
        this.requestId = requestId;
        this.refPageId = refPageId;
        this.refRequestId = refRequestId;
        this.className = className;
        this.pageExtras = pageExtras;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRefPageId() {
        return refPageId;
    }

    public void setRefPageId(String refPageId) {
        this.refPageId = refPageId;
    }

    public String getRefRequestId() {
        return refRequestId;
    }

    public void setRefRequestId(String refRequestId) {
        this.refRequestId = refRequestId;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Returns the stored JSONObject itself, so changes made through it alter this object's extras.
     */
    public JSONObject getPageExtras() {
        return pageExtras;
    }

    public void setPageExtras(JSONObject pageExtras) {
        this.pageExtras = pageExtras;
    }
}
