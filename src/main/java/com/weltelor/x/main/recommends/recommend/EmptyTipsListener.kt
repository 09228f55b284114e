/*
 * Implements the guide library's change listener with empty callbacks, so guide show and remove
 * events are accepted and ignored.
 */
package com.weltelor.x.main.recommends.recommend

/**
 * Class EmptyTipsListener. <br/>
 */
class EmptyTipsListener : com.app.hubert.guide.listener.OnGuideChangedListener {
    override fun onShowed(controller: com.app.hubert.guide.core.Controller?) {

    }

    override fun onRemoved(controller: com.app.hubert.guide.core.Controller?) {
    }
}
