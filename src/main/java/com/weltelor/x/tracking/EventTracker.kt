package com.weltelor.x.tracking

/** The statistics facade under the name some screens import. */
typealias EventTracker = com.weltelor.x.statistics.EventTracker
