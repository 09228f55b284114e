/*
 * A frame layout that inflates the default loading layout into itself when constructed and lets
 * callers stack a full-size custom view on top.
 */
package com.weltelor.x.base.ui.container

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.weltelor.app.R

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.container_loading, this, true)
    }

    fun setCustomLoadingView(view: View) {
        // Any existing layout params are replaced, so the custom view always fills this view.
        view.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(view)
    }
}
