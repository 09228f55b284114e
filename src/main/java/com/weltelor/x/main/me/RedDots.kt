package com.weltelor.x.main.me

import com.garvolia.common.android.j.prefs.BooleanPreference

/**
 * Each flag is keyed by its own variable name and built with true.
 */
val dispositionRedDot = BooleanPreference("dispositionRedDot", true)
val voiceRedDot = BooleanPreference("voiceRedDot", true)
