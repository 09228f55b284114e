/*
 * Carries the channel, push id and UTM values that may start a new session.
 */
package com.garvolia.foxstatistics.session;

public class SessionBean {
    public String lch;
    public String pushId;
    public String utmSource;
    public String utmMedium;
    public String utmTerm;
    public String utmContent;
    public String utmCampaign;
}
