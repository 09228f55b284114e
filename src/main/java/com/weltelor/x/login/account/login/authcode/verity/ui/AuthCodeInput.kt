/*
 * Six equal-width boxes sit in a horizontal row, with a transparent, cursorless number field laid
 * over the whole row, so taps and keystrokes land in the field while only the boxes show. Every
 * text change runs one watcher that copies the field's digits into the boxes and reports the code
 * once its length is six.
 */
package com.weltelor.x.login.account.login.authcode.verity.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The SMS code field: one box a digit, typed into an invisible field that lies over the boxes.
 * When the last digit is typed the whole code goes to the [OnCompleteListener]; [clear] empties
 * it for another try.
 */
class AuthCodeInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnCompleteListener {
        fun onComplete(authCode: String)
    }

    companion object {
        const val CODE_LENGTH = 6
    }

    private val boxes = ArrayList<TextView>()
    private val input = EditText(context)
    private var listener: OnCompleteListener? = null

    init {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        val margin = dp(4f)
        for (i in 0 until CODE_LENGTH) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.setTextColor(Color.BLACK)
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            box.background = GradientDrawable().apply {
                setColor(Color.WHITE)
                setStroke(dp(1f), Color.LTGRAY)
                cornerRadius = dp(4f).toFloat()
            }
            // Zero width with weight 1 splits the row evenly among the six boxes, each with 4dp on
            // both sides.
            val params = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            params.setMargins(margin, 0, margin, 0)
            row.addView(box, params)
            boxes.add(box)
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        input.inputType = InputType.TYPE_CLASS_NUMBER
        // The filter caps the text at six digits, so the watcher's equality check marks the full
        // code.
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(CODE_LENGTH))
        input.setTextColor(Color.TRANSPARENT)
        input.setBackgroundColor(Color.TRANSPARENT)
        input.isCursorVisible = false
        input.isLongClickable = false
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString() ?: ""
                for (i in boxes.indices) {
                    // With code "123", boxes 0 to 2 show digits and boxes 3 to 5 are blanked, so a
                    // deletion empties its box.
                    boxes[i].text = if (i < code.length) code[i].toString() else ""
                }
                // This fires each time the length reaches six, including after a clear and a
                // retype; with no listener set, nothing happens.
                if (code.length == CODE_LENGTH) {
                    listener?.onComplete(code)
                }
            }
        })
        // The field is added after the row, so it lies on top and receives the touches.
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnCompleteListener(listener: OnCompleteListener?) {
        this.listener = listener
    }

    fun clear() {
        // Emptying the text runs the watcher, which blanks every box without reporting.
        input.setText("")
        input.requestFocus()
    }

    /**
     * Converts dp to pixels, dropping the fraction: 4dp at density 2.75 is 11.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
