package com.garvolia.common.android.app

import com.garvolia.common.android.animation.BaseApplication

/**
 * The running application under its second name: the same one that
 * [com.garvolia.common.android.animation.App] holds, set by BaseApplication.onCreate.
 */
object App {
    @JvmStatic
    val me: BaseApplication
        get() = com.garvolia.common.android.animation.App.me
}
