package com.baidu.location;

/**
 * Part of a stand-in for the Baidu location SDK (not served by any registry): one location fix,
 * in the coordinate system the client asked for.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String coorType;
    private final long time;

    BDLocation(double latitude, double longitude, String coorType, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coorType = coorType;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCoorType() {
        return coorType;
    }

    public long getTime() {
        return time;
    }
}
