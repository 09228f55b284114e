/*
 * Two shared negative error code constants for network handling.
 */
package com.weltelor.x.network

object ErrorCodes {

    const val ERROR_CODE_PRIMARY = -7003
    const val ERROR_CODE_SECONDARY = -2008

}
