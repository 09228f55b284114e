/*
 * Wraps a FlowerTipsAction as an RxJava Action whose run simply calls showTips.
 */
package com.weltelor.x.main.recommends.recommend

/**
 * Class FlowerTipsRunnable. <br/>
 */
class FlowerTipsRunnable(private val action: FlowerTipsAction) : io.reactivex.functions.Action {

    override fun run() {
        action.showTips()
    }
}
