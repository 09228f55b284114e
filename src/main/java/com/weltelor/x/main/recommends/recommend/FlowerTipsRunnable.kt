package com.weltelor.x.main.recommends.recommend

/**
 * Class FlowerTipsRunnable. <br/>
 */
class FlowerTipsRunnable(private val action: FlowerTipsAction) : io.a.f.a_2 {

    /**
     * Runs the same guarded showTips, so nothing shows if any check fails.
     */
    override fun run() {
        action.showTips()
    }
}
