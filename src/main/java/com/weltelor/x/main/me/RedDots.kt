package com.weltelor.x.main.me

import com.garvolia.common.android.j.prefs.BooleanPreference

/**
 * Each flag is keyed by its own variable name and built with true.
 */
val dispositionRedDot = BooleanPreference("dispositionRedDot", true)
val voiceRedDot = BooleanPreference("voiceRedDot", true)

/** The "me" tab's guide dots, each shown until its page has been seen. */
object RedDots {

    class RedDot(private val preference: BooleanPreference) {
        val isVisible: Boolean
            get() = preference.get() == true

        fun dismiss() {
            preference.set(false)
        }
    }

    @JvmStatic
    fun getDispositionRedDot(): RedDot = RedDot(dispositionRedDot)

    @JvmStatic
    fun getVoiceRedDot(): RedDot = RedDot(voiceRedDot)
}
