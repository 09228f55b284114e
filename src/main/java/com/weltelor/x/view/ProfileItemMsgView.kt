/*
 * Inflates a profile message row and shows its tip text only when that text is non-empty, hiding
 * the tip view with GONE otherwise.
 */
package com.weltelor.x.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.weltelor.app.R
import kotlinx.android.synthetic.main.rv_item_profile_msg.view.*

class ProfileItemMsgView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    init {
        LayoutInflater.from(context).inflate(R.layout.rv_item_profile_msg, this, true)
    }

    var title: String? = null

    fun setTipText(tipText: String? = null) {
        // title keeps the raw argument, so it can hold null or an empty string even when the tip
        // is hidden.
        title = tipText
        if (tipText.isNullOrEmpty()) {
            rv_item_profile_msg_tip.visibility = View.GONE
        } else {
            rv_item_profile_msg_tip.visibility = View.VISIBLE
            rv_item_profile_msg_tip.text = tipText
        }
    }
}
