package com.weltelor.x.base

/**
 * The plain screen of the app: a [BaseActivity] with nothing of its own, for activities and
 * dialogs that only need the base's members.
 */
open class XAct : BaseActivity()
