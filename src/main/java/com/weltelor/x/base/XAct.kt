package com.weltelor.x.base

/** The app's screen under the name its screens and views cast their host to: the one [BaseActivity]. */
typealias XAct = BaseActivity
