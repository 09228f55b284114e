/*
 * Holds one compile-time integer constant shared by the payment data code.
 */
package com.weltelor.x.payment.data

object PaymentConstants {

    const val DEFAULT_VALUE = 1

}
