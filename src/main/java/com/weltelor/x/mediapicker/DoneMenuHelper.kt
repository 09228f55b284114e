/*
 * Enables or disables the media picker's done menu button according to how many items are
 * selected. With a count of zero, the button is disabled and its icon is cleared. Otherwise the
 * button is enabled, and the count is drawn as a filled circular badge on its left side.
 */
package com.weltelor.x.mediapicker

import com.weltelor.app.utils.dpToPx
import android.graphics.Color
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.graphics.drawable.TextDrawable
import widget.TypefaceUtils

object DoneMenuHelper {
    fun updateDoneButton(act: BaseActivity, size: Int) {
        // If the activity's current layout has no view with this id, the call returns without
        // doing anything.
        val doneBtn = act.findViewById<TextView>(R.id.id_menu_done) ?: return
        if (size == 0) {
            doneBtn.isEnabled = false
            doneBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            doneBtn.isEnabled = true
            // The text is the selection count, so a size of 3 draws "3" inside a circle filled
            // with the app's main color.
            val drawable = TextDrawable(
                    size.toString(),
                    20.dpToPx(), 14.dpToPx(),
                    TypefaceUtils.getTypeface(TypefaceUtils.MEDIUM),
                    BaseApplication.me.resources.getColor(R.color.main),
                    TextDrawable.SHAPE_CIRCLE, Color.WHITE
            )
            // Only the left (start) compound slot is set, so the badge appears before the button's
            // label.
            doneBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
    }
}
