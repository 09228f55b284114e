/*
 * Holds one compile-time Int constant, ZERO, inlined wherever it is referenced.
 */
package com.weltelor.x.wallet.data

object WalletDefaults {
    const val ZERO = 0
}
