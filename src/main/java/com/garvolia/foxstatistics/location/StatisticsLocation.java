/*
 * Holds a latitude and longitude pair that cannot change after construction.
 */
package com.garvolia.foxstatistics.location;

public class StatisticsLocation {
    private final double lat;
    private final double lng;

    public StatisticsLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
