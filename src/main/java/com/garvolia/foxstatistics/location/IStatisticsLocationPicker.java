package com.garvolia.foxstatistics.location;

/**
 * Supplies the location added to each event; null means no location.
 */
public interface IStatisticsLocationPicker {
    StatisticsLocation getLocation();
}
