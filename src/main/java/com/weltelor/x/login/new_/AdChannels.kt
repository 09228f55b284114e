/*
 * Groups fixed ad channel names into four private lists by source, and offers two flag functions
 * whose results never vary: isEnabled always returns true and isDisabled always returns false.
 */
package com.weltelor.x.login.new_

// 广告渠道
object AdChannels {

    private val gdtChannels = arrayOf(
        "GdtinternalQsQixin01",
        "GdtinternalQsQixin02",
        "GdtinternalQsQixin03",
        "GdtinternalQsQixin04",
        "GdtinternalQsDianwo01",
        "GdtinternalQsDianwo02",
        "GdtinternalQsDianwo03",
        "GdtinternalQsDianwo04",
        "GdtinternalQsPinzhong01",
        "GdtinternalQsPinzhong02",
        "GdtinternalQsPinzhong03",
        "GdtinternalQsPinzhong04",
        "GdtinternalQsPinzhong05",
        "GdtinternalQsPinzhong06"
    )

    private val kuaishouChannels = arrayOf(
        "KuaishouYunhai01",
        "KuaishouSixing01",
        "KuaishouSixing02"
    )

    private val smsChannels = arrayOf(
        "tantansms"
    )

    private val douyinChannels = arrayOf(
        "DouyinZhongang01",
        "DouyinZhongang02"
    )

    /**
     * Constant result, so any caller that branches on it always takes the enabled path.
     */
    fun isEnabled(): Boolean = true

    fun isDisabled(): Boolean = false
}
