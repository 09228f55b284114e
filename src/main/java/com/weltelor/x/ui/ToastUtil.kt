/*
 * Shows centered toasts through the application context, so callers need no activity. The show
 * functions build and display the toast on the calling thread and belong on the main thread. The
 * post functions hand the same work to AndroidUtils.runOnMainThread for callers on other threads.
 */
package com.weltelor.x.ui

import android.view.Gravity
import android.widget.Toast
import com.weltelor.app.R
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.util2.TextHelper

object ToastUtil {
    @JvmStatic
    fun showShortToast(message: String) {
        val toast =
            Toast.makeText(BaseApplication.instance, message, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    @JvmStatic
    fun showShortResToast(resId: Int) {
        val toast = Toast.makeText(
            BaseApplication.instance,
            TextHelper.getString2(resId),
            Toast.LENGTH_SHORT
        )
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }


    @JvmStatic
    fun showLongToast(message: String) {
        val toast =
            Toast.makeText(BaseApplication.instance, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    @JvmStatic
    fun showNetError() {
        val message = BaseApplication.instance.getString(R.string.net_error)
        showShortToast(message)
    }

    /**
     * Unlike showNetError, this goes through the post path, so it can be called from a background
     * thread.
     */
    @JvmStatic
    fun showNetErrorLong() {
        val message = BaseApplication.instance.getString(R.string.net_error)
        postLongToast(message)
    }

    @JvmStatic
    fun postShortToast(message: String) {
        AndroidUtils.runOnMainThread {
            showShortToast(message)
        }
    }

    @JvmStatic
    fun postLongToast(message: String) {
        AndroidUtils.runOnMainThread {
            showLongToast(message)
        }
    }
}
