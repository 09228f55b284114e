package com.garvolia.common.android.animation

import android.os.Bundle
import android.widget.FrameLayout
import com.weltelor.base.fragment.TaskHost

/** The activity the dialogs are shown over: a TaskHost, as the app's activities are. */
class TestHost : TaskHost() {
    var inputDialogsClosed = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }

    override fun onInputDialogClosed() {
        inputDialogsClosed++
        super.onInputDialogClosed()
    }
}
