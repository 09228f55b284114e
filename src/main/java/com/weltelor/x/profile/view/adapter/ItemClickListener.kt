/*
 * Wraps a function of the clicked View as a View.OnClickListener, forwarding every click
 * unchanged.
 */
package com.weltelor.x.profile.view.adapter

import android.view.View

internal class ItemClickListener(private val onClickItem: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        onClickItem(view)
    }
}
