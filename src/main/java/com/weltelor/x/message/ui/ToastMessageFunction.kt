/*
 * Callback taking a code and a message that shows the message as a long toast and ignores the
 * code.
 */
package com.weltelor.x.message.ui

import com.weltelor.x.ui.ToastUtil

internal object ToastMessageFunction : Function2<Int, String, Unit> {
    override fun invoke(code: Int, msg: String) {
        showToast(code, msg)
    }

    private fun showToast(code: Int, msg: String) {
        ToastUtil.showLongToast(msg)
    }

}
