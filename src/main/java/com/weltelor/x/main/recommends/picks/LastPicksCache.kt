/*
 * Holds one string preference where the ids of the latest picks are saved as JSON.
 */
package com.weltelor.x.main.recommends.picks

import com.garvolia.common.android.j.prefs.StringPreference

object LastPicksCache {
    val store = StringPreference("LAST_PICKS_USER_ID_LIST", "")
}
