/*
 * Shows a user name with an optional online icon and two badge icons, each showing one of two
 * images or hidden. setNameStyle adjusts the text size, weight, gravity and colour. setUserInfo
 * fills in the text and badges, then caps the name's maximum width at the view width minus the
 * widths and margins of the visible badges. It does this either through an immediate post when the
 * view is already laid out, or after the next layout change. setOnClick sends clicks on the name
 * and on both badges to one lambda.
 */
package com.weltelor.x.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import com.weltelor.app.R
import com.weltelor.app.utils.dpToPx
import kotlinx.android.synthetic.main.user_name.view.*

class UserNameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // False until setUserInfo first runs; from the second call on, setUserInfo requests a new
    // layout.
    private var laidOut = false

    init {
        LayoutInflater.from(context).inflate(R.layout.user_name, this, true)
    }

    // Color 0 equals Color.TRANSPARENT and keeps the current colour. Sizes below 20 shrink both
    // badge heights to 14dp, and larger sizes do not restore them. Passing center false leaves the
    // gravity as it was.
    fun setNameStyle(size: Float = 22f, bold: Boolean = false, center: Boolean = false, @ColorInt color: Int = 0) {
        userNameTv.textSize = size
        userNameTv.paint.isFakeBoldText = bold
        if (size < 20) {
            iv_vip.layoutParams.height = 14.dpToPx()
            iv_mvip.layoutParams.height = 14.dpToPx()
        }
        if (center) {
            userNameRoot.gravity = Gravity.CENTER
        }
        if (color != Color.TRANSPARENT) userNameTv.setTextColor(color)
    }

    fun setUserInfo(
        name: String?,
        isVip: Boolean = false,
        isMVip: Boolean = false,
        isNoVip: Boolean = false,
        isNoMVip: Boolean = false,
        @ColorInt color: Int? = null,
        isOnline: Boolean = false
    ) {
        // Uncaps the width first, so a limit from an earlier name does not clip the new one before
        // the limit is recomputed below.
        userNameTv.maxWidth = Int.MAX_VALUE
        if (isOnline) {
            userNameTv.compoundDrawablePadding = 8.dpToPx()
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_online, 0, 0, 0)
        } else {
            userNameTv.compoundDrawablePadding = 0.dpToPx()
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // A null name sets null text; otherwise the text is set with surrounding whitespace
        // trimmed.
        userNameTv.text = name?.trim()
        // isVip takes precedence when both flags are true; the same holds for isMVip below.
        if (isVip) {
            iv_vip.setImageResource(R.drawable.user_name_vip)
            iv_vip.visibility = View.VISIBLE
        } else if (isNoVip) {
            iv_vip.setImageResource(R.drawable.user_name_no_vip)
            iv_vip.visibility = View.VISIBLE
        } else {
            iv_vip.visibility = View.GONE
        }
        color?.let {
            userNameTv.setTextColor(it)
        }
        if (isMVip) {
            iv_mvip.setImageResource(R.drawable.user_name_mvip)
            iv_mvip.visibility = View.VISIBLE
        } else if (isNoMVip) {
            iv_mvip.setImageResource(R.drawable.user_name_no_mvip)
            iv_mvip.visibility = View.VISIBLE
        } else {
            iv_mvip.visibility = View.GONE
        }

        // Later calls request layout, which also makes isLayoutRequested true, so they take the
        // listener branch below instead of the immediate one.
        if (laidOut) {
            requestLayout()
        }
        laidOut = true

        // Limit the name width so the visible badge icons still fit beside it
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // The width of each visible badge plus its start and end margins; e.g. one 40px badge
            // with 4px on each side gives 48.
            var reduceWidth = 0
            if (iv_vip.visibility == View.VISIBLE) {
                val ivLayoutParams = iv_vip.layoutParams as MarginLayoutParams
                // measure(0, 0) means UNSPECIFIED specs of size 0, so the badge reports its
                // natural width.
                iv_vip.measure(0, 0)
                reduceWidth += iv_vip.measuredWidth + ivLayoutParams.marginStart + ivLayoutParams.marginEnd
            }
            if (iv_mvip.visibility == View.VISIBLE) {
                val ivLayoutParams = iv_mvip.layoutParams as MarginLayoutParams
                iv_mvip.measure(0, 0)
                reduceWidth += iv_mvip.measuredWidth + ivLayoutParams.marginStart + ivLayoutParams.marginEnd
            }
            // Posted, so the view's width is read when the message runs rather than now.
            post {
                userNameTv.maxWidth = width - reduceWidth
            }
        } else {
            // Fires on the next layout of this view and removes itself first so it runs once; each
            // call made before that layout adds its own listener.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    var reduceWidth = 0
                    if (iv_vip.visibility == View.VISIBLE) {
                        val ivLayoutParams = iv_vip.layoutParams as MarginLayoutParams
                        iv_vip.measure(0, 0)
                        reduceWidth += iv_vip.measuredWidth + ivLayoutParams.marginStart + ivLayoutParams.marginEnd
                    }
                    if (iv_mvip.visibility == View.VISIBLE) {
                        val ivLayoutParams = iv_mvip.layoutParams as MarginLayoutParams
                        iv_mvip.measure(0, 0)
                        reduceWidth += iv_mvip.measuredWidth + ivLayoutParams.marginStart + ivLayoutParams.marginEnd
                    }
                    post {
                        // v is this view, so the result is the same as in the branch above, using
                        // the width after layout.
                        userNameTv.maxWidth = v.width - reduceWidth
                    }
                }
            })
        }
    }

    fun getNameView(): View = userNameTv

    fun getVipView(): View = iv_vip

    fun getMVipView(): View = iv_mvip

    // Each of the three views gets its own wrapper around the same lambda, which receives
    // whichever view was clicked.
    fun setOnClick(onClick: (View) -> Unit) {
        userNameTv.setOnClickListener(FunctionClickListener(onClick))
        iv_vip.setOnClickListener(FunctionClickListener(onClick))
        iv_mvip.setOnClickListener(FunctionClickListener(onClick))
    }
}
