/*
 * Returns true for every long click, marking it handled.
 */
package com.weltelor.x.login.account.login.simpleinput

import android.view.View

internal object LongClickConsumer : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean = true
}
