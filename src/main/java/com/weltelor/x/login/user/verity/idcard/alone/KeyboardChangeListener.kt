/*
 * Detects the soft keyboard being shown or hidden in an AppCompatActivity by watching layout
 * passes of its content view. The constructor finds the content view and window and registers a
 * lifecycle observer. That observer attaches this object as a global layout listener on ON_CREATE
 * and detaches it on ON_DESTROY. Each layout pass compares the screen height with the bottom of
 * the window's visible frame, and the KeyboardListener is called only when the shown state flips.
 */
package com.weltelor.x.login.user.verity.idcard.alone

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.utils.ifAllNotNull

/**
 * The constructor is private, so instances come only from Factory.create.
 */
class KeyboardChangeListener private constructor(val activity: AppCompatActivity) : ViewTreeObserver.OnGlobalLayoutListener {

    companion object Factory {
        fun create(activity: AppCompatActivity): KeyboardChangeListener {
            return KeyboardChangeListener(activity)
        }
    }

    private val tag = "KeyboardChangeListener"
    /**
     * If the gap in pixels between the screen height and the bottom of the visible frame is above
     * this value, the keyboard counts as shown.
     */
    private val keyboardThreshold = 300// 键盘判断高度

    private var keyboardListener: KeyboardListener? = null
    private var contentView: View? = null
    private var window: Window? = null
    /**
     * Holds the last reported state, so repeated layouts with the same state call the listener
     * only once.
     */
    private var isKeyboardShown = false// 记录键盘的显示状态

    init {
        contentView = findContentView(activity)
        window = activity.window
        ifAllNotNull(
                contentView, window
        ) { _: View, _: Window ->
            activity.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        // Lifecycle observers added late still get ON_CREATE as a catch-up event,
                        // so the listener is attached even when create runs after onCreate.
                        Lifecycle.Event.ON_CREATE -> {
                            // 添加监听
                            contentView?.viewTreeObserver?.addOnGlobalLayoutListener(this@KeyboardChangeListener)
                        }
                        Lifecycle.Event.ON_DESTROY -> {
                            // 取消监听
                            contentView?.viewTreeObserver?.removeOnGlobalLayoutListener(this@KeyboardChangeListener)
                        }
                        else -> {}
                    }

                }
            })
        }
    }

    /**
     * 获取屏幕高度
     */
    private fun getScreenHeight(): Int {
        val wm = window!!.windowManager
        val outPoint = Point()
        wm.defaultDisplay.getRealSize(outPoint)
        return activity.resources.displayMetrics.heightPixels
    }

    /**
     * 返回Activity的内容视图根布局(android.R.id.content)
     */
    private fun findContentView(activity: Activity): View {
        // The !! throws if the activity has no android.R.id.content view.
        return activity.findViewById<View>(android.R.id.content)!!
    }

    fun setKeyboardListener(keyboardListener: KeyboardListener) {
        this.keyboardListener = keyboardListener
    }

    override fun onGlobalLayout() {
        ifAllNotNull(
                contentView, window
        ) { contentView: View, window: Window ->
            // 获取到根布局后，判断当前高度
            val currHeight = contentView.height
            // A zero height means the content view has not been measured yet, so no decision is
            // made.
            if (currHeight == 0) {
                Log.d(tag, "currHeight is 0")
                return@ifAllNotNull
            }
            val screenHeight = getScreenHeight()
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            // 键盘高度
            val keyboardHeight = screenHeight - rect.bottom
            // With no listener set, the state is left unchanged, so the first change after
            // setKeyboardListener is still reported.
            val listener = keyboardListener ?: return@ifAllNotNull
            val newKeyboardShown = keyboardHeight > keyboardThreshold
            if (isKeyboardShown == newKeyboardShown) {
                return@ifAllNotNull
            }
            isKeyboardShown = newKeyboardShown
            listener.onKeyboardChanged(isKeyboardShown, keyboardHeight)
        }
    }

    interface KeyboardListener {
        /**
         * 当键盘被显示或者隐藏时调用, 显示: isShown = true
         *
         * @param keyboardHeightInPx 键盘高度
         */
        fun onKeyboardChanged(isShown: Boolean, keyboardHeightInPx: Int)
    }

}
