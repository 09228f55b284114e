/*
 * Turns a nullable education code into its label through AddressData, and prints doubles so whole
 * values carry no fraction.
 */
package com.weltelor.x.utils.image

import com.weltelor.app.utils.AddressData
import java.math.BigDecimal

fun Int?.toEducationLabel(): String? {
    return AddressData.lookupEducation(this)
}

/**
 * Whole values drop the fraction: 3.0 gives "3", 3.5 gives "3.5".
 */
fun Double.formatDouble(): String? {
    return if (this % 1 == 0.0) {
        BigDecimal(this).toPlainString()
    } else {
        this.toString()
    }
}
