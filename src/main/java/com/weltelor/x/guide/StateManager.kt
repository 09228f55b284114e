package com.weltelor.x.guide

import com.garvolia.common.android.j.prefs.BooleanPreference

/**
 * The "verify yourself" guide after a like: shown at most once per start of the main screen, the
 * first time ever as a pop-up and afterwards as a toast.
 */
object StateManager {

    private val popupShown = BooleanPreference("guide_verify_popup_shown", false)

    @Volatile
    private var shownThisSession = false

    /** A new main screen: the guide may show once again. */
    @JvmStatic
    fun resetStates() {
        shownThisSession = false
    }

    @JvmStatic
    fun isGuideEnabled(): Boolean = !shownThisSession

    /** True until the pop-up form of the guide has been shown once. */
    @JvmStatic
    fun isPopupEnabled(): Boolean = popupShown.value != true

    /** The guide was shown (pop-up or toast): no more this session, and no pop-up again. */
    @JvmStatic
    fun markPopupShown() {
        shownThisSession = true
        popupShown.value = true
    }
}
