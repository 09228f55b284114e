/*
 * Holds a contract ID and a status string, both nullable and null by default.
 */
package com.weltelor.x.payment.data

import androidx.annotation.Keep

@Keep
data class ContractResult(
    var contractId: Long? = null,
    var status: String? = null,
) {
    /**
     * These are plain strings, so status is not restricted to these four values.
     */
    companion object {
        /**
         * 合约状态：待签署
         */
        const val PENDING = "pending"

        /**
         * 合约状态：签署中
         */
        const val SIGNING = "signing"

        /**
         * 合约状态：已关闭
         */
        const val CLOSED = "closed"

        /**
         * 合约状态：已取消
         */
        const val CANCELED = "canceled"
    }
}
