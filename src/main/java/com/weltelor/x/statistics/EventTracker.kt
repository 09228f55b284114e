package com.weltelor.x.statistics

import androidx.core.util.Pair
import com.garvolia.foxstatistics.Statistics
import com.garvolia.foxstatistics.entity.EventInfo
import com.garvolia.foxstatistics.entity.EventNameEnum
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
    @JvmOverloads
    fun sendUserBehaviorComplement(pageId: String, eventId: String, params: Map<String, Any?>? = null) {
        Statistics.sendUBC(eventId, pageId, *toExtras(params).map { Pair<Any, Any>(it.key, it.value) }.toTypedArray())
    }

    /** A business-order event (BO) of [eventId] on [pageId]. */
    @JvmStatic
    @JvmOverloads
    fun sendBizOrder(pageId: String, eventId: String, params: Map<String, Any?>? = null) {
        Statistics.sendBO(eventId, pageId, *toExtras(params).map { Pair<Any, Any>(it.key, it.value) }.toTypedArray())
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

    /** The older name of [sendModuleClick]. */
    @JvmStatic
    fun sendClick(pageId: String, eventId: String) {
        sendModuleClick(pageId, eventId)
    }

    /** The older single-code event: a module view whose event id is the page code. */
    @JvmStatic
    fun track(code: String) {
        sendModuleView(code, code)
    }

    // The events a web page asks for through the bridge, by their action (MC, PV, SC, UBC, MV, MS).

    @JvmStatic
    fun trackMc(pageId: String, eventId: String, data: Map<String, String>?) = sendEvent(EventNameEnum.MODULE_CLICK, eventId, pageId, data)

    @JvmStatic
    fun trackPv(pageId: String, eventId: String, data: Map<String, String>?) = sendEvent(EventNameEnum.PAGE_VIEW, eventId, pageId, data)

    @JvmStatic
    fun trackSc(pageId: String, eventId: String, data: Map<String, String>?) = sendEvent(EventNameEnum.SYS_CHECK, eventId, pageId, data)

    @JvmStatic
    fun trackUbc(pageId: String, eventId: String, data: Map<String, String>?) = sendEvent(EventNameEnum.USER_BEHAVIOR_COMPLEMENT, eventId, pageId, data)

    @JvmStatic
    fun trackMv(pageId: String, eventId: String, data: Map<String, String>?) = sendEvent(EventNameEnum.MODULE_VIEW, eventId, pageId, data)

    @JvmStatic
    fun trackMs(pageId: String, eventId: String, data: Map<String, String>?) = sendEvent(EventNameEnum.MODULE_SLIDER, eventId, pageId, data)

    private fun sendEvent(type: EventNameEnum, eventId: String, pageId: String, params: Map<String, Any?>?) {
        val info = EventInfo()
        info.triggerTie = type
        info.eId = eventId
        info.pageId = pageId
        Statistics.send(info, toExtras(params))
    }

    private fun toExtras(params: Map<String, Any?>?): Map<String, Any> {
        val extras = LinkedHashMap<String, Any>()
        params?.forEach { (key, value) -> if (value != null) extras[key] = value }
        return extras
    }
}
