/*
 * Ends the statistics page tracked by the given helper when the dialog this listener is attached
 * to is dismissed.
 */
package com.weltelor.x.masked_party.ui

import android.content.DialogInterface
import com.weltelor.x.statistics.EventTracker
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper

internal class MaskedPartyVideoChatActDismissListener(private val pageHelper: StatisticsPageHelper) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        EventTracker.endPage(pageHelper)
    }
}
