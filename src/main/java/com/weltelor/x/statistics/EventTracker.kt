package com.weltelor.x.statistics

import com.garvolia.foxstatistics.Statistics
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper

/**
 * The app's statistics facade: module clicks and views, user-behaviour events and page tracking, each
 * handed to foxstatistics with the page id and event id the caller names (page first, then event).
 */
object EventTracker {

    @JvmStatic
    @JvmOverloads
    fun sendModuleClick(pageId: String, eventId: String, extras: Map<String, Any>? = null) {
        if (extras == null) Statistics.sendMC(eventId, pageId) else Statistics.sendMC(eventId, pageId, extras)
    }

    @JvmStatic
    @JvmOverloads
    fun sendModuleView(pageId: String, eventId: String, extras: Map<String, Any>? = null) {
        if (extras == null) Statistics.sendMV(eventId, pageId) else Statistics.sendMV(eventId, pageId, extras)
    }

    @JvmStatic
    @JvmOverloads
    fun sendUserBehaviorComplement(pageId: String, eventId: String, extras: Map<String, Any>? = null) {
        val pairs = extras?.map { androidx.core.util.Pair<String, Any>(it.key, it.value) }?.toTypedArray() ?: emptyArray()
        Statistics.sendUBC(eventId, pageId, *pairs)
    }

    /** A page tracker for one screen or dialog; [startPage] and [endPage] send its view and leave events. */
    @JvmStatic
    fun createPageHelper(pageId: String, className: String): StatisticsPageHelper =
        StatisticsPageHelper(pageId, className)

    @JvmStatic
    fun startPage(helper: StatisticsPageHelper) {
        helper.startPage()
    }

    @JvmStatic
    fun endPage(helper: StatisticsPageHelper) {
        helper.endPage()
    }
}
