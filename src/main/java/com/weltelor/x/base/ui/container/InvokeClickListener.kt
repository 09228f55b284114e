/*
 * Adapts a (View) -> Unit lambda to View.OnClickListener, passing along the clicked view.
 */
package com.weltelor.x.base.ui.container

import android.view.View

internal class InvokeClickListener(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        listener.invoke(v)
    }
}
