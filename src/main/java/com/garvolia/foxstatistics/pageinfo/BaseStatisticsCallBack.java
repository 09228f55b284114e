/*
 * Abstract base class for IStatisticsCallBack that answers false from disableAutoPV and leaves
 * pageId to subclasses.
 */
package com.garvolia.foxstatistics.pageinfo;

public abstract class BaseStatisticsCallBack implements IStatisticsCallBack {
    @Override
    public boolean disableAutoPV() {
        return false;
    }
}
