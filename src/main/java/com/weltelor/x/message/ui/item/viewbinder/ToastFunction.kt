/*
 * Callback of type (Int, String) -> Unit that ignores the code and shows the message as a long
 * toast.
 */
package com.weltelor.x.message.ui.item.viewbinder

import com.weltelor.x.ui.ToastUtil

internal object ToastFunction : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        ToastUtil.showLongToast(message)
    }
}
