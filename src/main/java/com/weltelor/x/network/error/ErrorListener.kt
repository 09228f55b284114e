/*
 * Declares three no-argument callbacks: network error, business error and retry.
 */
package com.weltelor.x.network.error

public interface ErrorListener {

    public fun onNetError()

    public fun onBusinessError()

    public fun onRetry()
}
