/*
 * Adapts a Kotlin (View) -> Unit function to View.OnClickListener, passing it the clicked view.
 */
package com.weltelor.x.profile.view.adapter

import android.view.View

internal class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }

}
