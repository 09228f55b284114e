package com.weltelor.x.base

/**
 * The name the view models, their factory and the screens use for [XVM], the activity-scoped
 * channel through which view models ask their screen to show progress or a message, finish with a
 * result, or start another screen (BaseActivity observes it).
 */
typealias SharedViewModel = XVM
