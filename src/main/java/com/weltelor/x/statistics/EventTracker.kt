package com.weltelor.x.statistics

import androidx.core.util.Pair
import com.garvolia.foxstatistics.Statistics
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper

/**
 * The app's statistics facade over foxstatistics: module clicks (MC), module views (MV) and user
 * behaviour complements (UBC), each sent for an event id on a page, plus the page helpers that
 * report page views.
 */
object EventTracker {

    @JvmStatic
    @JvmOverloads
    fun sendModuleClick(pageId: String, eventId: String, params: Map<String, Any?>? = null) {
        Statistics.sendMC(eventId, pageId, toExtras(params))
    }

    @JvmStatic
    @JvmOverloads
    fun sendModuleView(pageId: String, eventId: String, params: Map<String, Any?>? = null) {
        Statistics.sendMV(eventId, pageId, toExtras(params))
    }

    @JvmStatic
    fun sendUserBehaviorComplement(pageId: String, eventId: String, params: Map<String, Any?>) {
        Statistics.sendUBC(eventId, pageId, *toExtras(params).map { Pair<Any, Any>(it.key, it.value) }.toTypedArray())
    }

    @JvmStatic
    fun createPageHelper(pageName: String, className: String): StatisticsPageHelper {
        val helper = StatisticsPageHelper(pageName, className)
        helper.createPage()
        return helper
    }

    @JvmStatic
    fun startPage(helper: StatisticsPageHelper) {
        helper.startPage()
    }

    @JvmStatic
    fun endPage(helper: StatisticsPageHelper) {
        helper.endPage()
    }

    private fun toExtras(params: Map<String, Any?>?): Map<String, Any> {
        val extras = LinkedHashMap<String, Any>()
        params?.forEach { (key, value) -> if (value != null) extras[key] = value }
        return extras
    }
}
