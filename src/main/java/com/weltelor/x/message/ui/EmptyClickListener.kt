/*
 * A shared click listener whose onClick does nothing, for views requiring one.
 */
package com.weltelor.x.message.ui

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {}
}
