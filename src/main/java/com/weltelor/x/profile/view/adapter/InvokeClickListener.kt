/*
 * Wraps a Kotlin lambda as a View.OnClickListener that forwards each clicked view.
 */
package com.weltelor.x.profile.view.adapter

import android.view.View

internal class InvokeClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
