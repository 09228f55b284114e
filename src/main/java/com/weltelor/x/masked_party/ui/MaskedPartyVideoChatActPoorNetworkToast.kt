/*
 * Shows a short poor-network toast. Invoking the object and calling showPoorNetworkToast do the
 * same thing.
 */
package com.weltelor.x.masked_party.ui

import com.weltelor.x.ui.ToastUtil

internal object MaskedPartyVideoChatActPoorNetworkToast : () -> Unit {
    override fun invoke() {
        showPoorNetworkToast()
    }

    fun showPoorNetworkToast() {
        ToastUtil.showShortToast("您当前网络环境不佳！")
    }
}
