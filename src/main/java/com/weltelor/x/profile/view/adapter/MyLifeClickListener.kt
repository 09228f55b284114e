/*
 * Wraps a (View) -> Unit function as a View.OnClickListener that passes it the clicked view.
 */
package com.weltelor.x.profile.view.adapter

import android.view.View

internal class MyLifeClickListener(private val function: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        function(view)
    }
}
