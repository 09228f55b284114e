/*
 * Bottom dialog for editing the automatic greeting message, with a text field of at most 15
 * characters, a counter and a switch. Building the object wires the views and subscribes to the
 * stored message, which fills the field and the switch when it arrives. Confirm writes the text
 * and switch state back through the repository. Confirm and close both hide the keyboard and
 * dismiss, and dismissing disposes the subscription. show only displays the dialog that was
 * already built.
 */
package com.weltelor.x.message.ui

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Space
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.message.api.AutoHiApi
import com.weltelor.x.message.repository.AutoHiRepo
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.extensions.LayoutContainer

class SayHiDialog(private val act: BaseActivity) : LayoutContainer {
    companion object {
        const val MAX_LENGTH = 15
    }

    private val dialogView = LayoutInflater.from(act).inflate(R.layout.auto_hi_dialog, null)
    private val dialog = AlertDialog.Builder(act, R.style.FullScreen_BottomDialogStyle)
        .setView(dialogView)
        .create()
        .apply { setCanceledOnTouchOutside(false) }

    private var disposable: io.reactivex.disposables.Disposable? = null

    init {
        dialog.setOnShowListener {
            // Focus and the soft keyboard are requested only once the dialog is actually showing,
            // not while it is being built.
            act.runOnUiThread {
                dialogView.findViewById<EditText>(R.id.sayHiEdt).also {
                    it.requestFocus()

                    // 打开软键盘
                    fetchInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }

        setupViews()
        subscribeAutoHi()
    }

    private fun setupViews() {
        // Ends the repository subscription on any dismissal, so a message arriving later no longer
        // writes into this dialog's views.
        dialog.setOnDismissListener {
            disposable?.run {
                if (!isDisposed) this.dispose()
            }
        }

        dialogView.findViewById<TextView>(R.id.closeView).setOnClickListener {
            // 隐藏软键盘
            fetchInputMethodManager().hideSoftInputFromWindow(dialogView.findViewById<EditText>(R.id.sayHiEdt).windowToken, 0)
            dialog.dismiss()
        }

        dialogView.findViewById<TextView>(R.id.hiIndicator).let {
            // Starts the counter at 0 out of 15 before any text is typed or loaded.
            it.text = TextHelper.getFormattedString(R.string.simple_input_indicator, 0, MAX_LENGTH)
        }

        dialogView.findViewById<EditText>(R.id.sayHiEdt).let {
            // The length cap runs before the newline filter, so a field already holding 15
            // characters rejects an Enter press before it could become a space.
            it.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH), NewlineReplacingFilter())
        }

        dialogView.findViewById<EditText>(R.id.sayHiEdt).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                s.toString().run {
                    dialogView.findViewById<TextView>(R.id.hiIndicator).let {
                        // Recomputed after every edit from the full text; for example, typing
                        // "hello" shows 5 out of 15.
                        it.text = TextHelper.getFormattedString(R.string.simple_input_indicator, length, MAX_LENGTH)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        dialogView.findViewById<TextView>(R.id.confirmView)
            .setOnClickListener {
                dialogView.findViewById<EditText>(R.id.sayHiEdt).text.toString().run {
                    val switchViewChecked = dialogView.findViewById<Switch>(R.id.switchView).isChecked
                    // Saves whatever is in the field, including an empty string, together with the
                    // switch state.
                    AutoHiRepo.setAutoMessage(AutoHiApi.AutoMessage(this, switchViewChecked))
                    // 隐藏软键盘
                    fetchInputMethodManager().hideSoftInputFromWindow(dialogView.findViewById<EditText>(R.id.sayHiEdt).windowToken, 0)
                    dialog.dismiss()
                }
            }

        // 设置space的高度为navigationheight
        dialogView.findViewById<Space>(R.id.space).let {
            // Keeps the content above the navigation bar, plus 24 dp. The bar height value must
            // already be set, since a null value makes the !! throw.
            it.layoutParams.apply { height = BaseActivity.getNavigationBarHeight().getValue()!! + dpToPx(24) }
        }
    }

    private fun subscribeAutoHi() {
        // Errors are ignored, which leaves the field empty and the switch in its layout state.
        disposable = AutoHiRepo.getAutoMessage().subscribe({
            showAutoMessage(it)
        }, NoOpErrorConsumer())
    }

    private class NoOpErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            // 什么都不需要做
        }
    }

    private fun showAutoMessage(autoMessage: AutoHiApi.AutoMessage) {
        dialogView.findViewById<EditText>(R.id.sayHiEdt).setText(autoMessage.content)
        autoMessage.content.run {
            if (!isNullOrEmpty()) {
                dialogView.findViewById<EditText>(R.id.sayHiEdt).apply { setSelection(autoMessage.content!!.length) }
            }
        }

        // A missing switch value shows as off.
        dialogView.findViewById<Switch>(R.id.switchView).isChecked = autoMessage.switch ?: false
    }

    private fun fetchInputMethodManager() = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    private class NewlineReplacingFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            // Only a source that is exactly one newline becomes a space; pasted text with newlines
            // among other characters passes through unchanged.
            return if (source.toString().contentEquals("\n")) " " else source.toString()
        }
    }

    override val containerView: View?
        get() = dialogView

    fun show() = dialog.show()
}
