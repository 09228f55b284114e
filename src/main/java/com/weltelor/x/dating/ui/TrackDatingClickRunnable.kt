/*
 * Logs a dating-card click with the dating's status as date_type and the other user's ID;
 * dating.dating!! throws when it is null.
 */
package com.weltelor.x.dating.ui

import com.weltelor.x.dating.data.Dating
import com.weltelor.x.statistics.EventTracker

class TrackDatingClickRunnable constructor(private val dating: Dating) : Runnable{

    override fun run() {
        EventTracker.sendModuleClick("p_dating_list_view","e_datelist_datecard_area", hashMapOf(Pair("date_type", "${dating.dating!!.status}")).apply {
            this["other_uid"] = dating.datingUserID.toString()
        })
    }

}
