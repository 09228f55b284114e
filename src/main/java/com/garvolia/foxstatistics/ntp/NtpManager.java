package com.garvolia.foxstatistics.ntp;

/**
 * Server-synchronised clock. The upload endpoint answers with its own time; each answer sets the
 * offset between that time and the local clock, taking the middle of the request's round trip as
 * the moment the server read its clock. Until the first answer the local clock is used and
 * isConnected() is false.
 */
public class NtpManager {

    private static volatile long offset;
    private static volatile boolean connected;

    /**
     * @param serverTime   the server's time in ms, as it answered
     * @param requestTime  local time when the request was sent
     * @param responseTime local time when the answer arrived
     */
    public static void onServerTime(long serverTime, long requestTime, long responseTime) {
        if (serverTime <= 0 || responseTime < requestTime) {
            return;
        }
        offset = serverTime - (requestTime + (responseTime - requestTime) / 2);
        connected = true;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public static boolean isConnected() {
        return connected;
    }
}
