/*
 * Wraps an AppCompatDialog built by the subclass with a lazily inflated layout, page-view
 * statistics and a set of Rx subscriptions tied to the dialog's life. show() attaches the content
 * to an AlertDialog or BottomSheetDialog, installs the show and dismiss listeners, then shows the
 * dialog. Page tracking starts on show and ends on dismiss only when getPageName() is non-empty.
 * Dismissing clears every subscription added through addDisposable, scheduleAction or
 * subscribeAction.
 */
package com.weltelor.x.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weltelor.x.statistics.EventTracker
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import kotlinx.android.extensions.LayoutContainer
import org.json.JSONObject

abstract class BaseDialog : LayoutContainer {

    private var disposables = CompositeDisposable()

    private val pageHelper: StatisticsPageHelper

    /**
     * Lazy, so createDialog() runs on first access; inflateContentView reads dialog.context, so
     * the dialog always exists before the content view is inflated.
     */
    val dialog: AppCompatDialog by lazy { createDialog() }

    private val contentView: View by lazy { inflateContentView() }

    private var dismissListener: (() -> Unit)? = null

    private var showListener: (() -> Unit)? = null

    init {
        // The helper is keyed by the page name and the concrete subclass's class name.
        pageHelper = EventTracker.createPageHelper(getPageName(), this::class.java.name)
    }

    override val containerView: View?
        get() = contentView

    abstract fun createDialog(): AppCompatDialog

    private fun inflateContentView(): View {
        // Inflating with a null parent means root layout params in the XML are not applied; a
        // bottom sheet can get them through getLayoutParams().
        return LayoutInflater.from(dialog.context).inflate(getLayoutRes(), null)
    }

    private fun setupDialog() {
        // Dialogs of any other type are left as createDialog() built them.
        when (dialog) {
            is AlertDialog -> {
                // attach the content view to the alert dialog
                (dialog as AlertDialog).setView(contentView)
            }
            is BottomSheetDialog -> {
                val layoutParams = getLayoutParams()
                if (layoutParams == null) {
                    dialog.setContentView(contentView)
                } else {
                    dialog.setContentView(contentView, layoutParams)
                }
                // Runs after setContentView, so the content view already has the sheet's
                // FrameLayout as its parent.
                expandBottomSheet()
            }
        }
        // setupDialog runs on every show(), so these listeners are replaced rather than stacked
        // when the dialog is shown again.
        dialog.setOnShowListener {
            if (getPageName().isNotEmpty()) {
                EventTracker.startPage(pageHelper)
            }
            showListener?.invoke()
        }
        dialog.setOnDismissListener {
            if (getPageName().isNotEmpty()) {
                EventTracker.endPage(pageHelper)
            }
            dismissListener?.invoke()
            // clear() rather than dispose() keeps the composite usable, so a later show can
            // collect new subscriptions.
            clearDisposables()
        }
        // Extras are read on each show, so an override may return values that change between
        // shows.
        pageHelper.setPageExtras(getPageExtras())
    }

    private fun expandBottomSheet() {
        val bottomSheet = contentView.parent as FrameLayout
        val sheetBehavior = BottomSheetBehavior.from(bottomSheet)
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    @LayoutRes
    abstract fun getLayoutRes(): Int

    open fun getLayoutParams(): ViewGroup.LayoutParams? = null

    open fun getPageName(): String = ""

    fun setOnShowListener(onShowListener: () -> Unit) {
        this.showListener = onShowListener
    }

    fun setOnDismissListener(onDismissListener: () -> Unit) {
        this.dismissListener = onDismissListener
    }

    fun show(): AppCompatDialog {
        setupDialog()
        dialog.show()
        return dialog
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setTouchOutsideCancelable(cancelable: Boolean) {
        dialog.setCanceledOnTouchOutside(cancelable)
    }

    fun setBackPressCancelable(cancelable: Boolean) {
        dialog.setCancelable(cancelable)
    }

    fun addDisposable(disposable: Disposable?) {
        if (disposable != null) {
            addToComposite(disposable)
        }
    }

    /**
     * Hands action and period to RxUtils.runEvery and keeps the result until dismissal; the
     * returned Disposable can end it earlier.
     */
    fun scheduleAction(action: Action, period: Long): Disposable {
        val disposable = RxUtils.runEvery(action, period)
        addToComposite(disposable)
        return disposable
    }

    fun subscribeAction(action: () -> Unit): Disposable {
        val disposable = RxUtils.runNow(InvokeAction(action))
        addToComposite(disposable)
        return disposable
    }

    private fun addToComposite(disposable: Disposable) {
        disposables.add(disposable)
    }

    private fun clearDisposables() {
        if (!disposables.isDisposed) {
            disposables.clear()
        }
    }

    open fun getPageExtras(): JSONObject {
        val extras = JSONObject()
        // Default extras for page statistics; an override replaces them unless it calls super and
        // adds to the result.
        extras.put("tooltips_trigger_mode", "active")
        return extras
    }

    fun isShowing() = dialog.isShowing

    fun getWindow() = dialog.window

    fun getAppCompatDelegate(): AppCompatDelegate = dialog.delegate
}
