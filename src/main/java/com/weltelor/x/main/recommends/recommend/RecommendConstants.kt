package com.weltelor.x.main.recommends.recommend

/**
 * Class RecommendConstants. <br/>
 */
object RecommendConstants {
    /**
     * A const val is inlined into callers, so they must be recompiled when it changes.
     */
    const val SPAN_COUNT = 3
}
