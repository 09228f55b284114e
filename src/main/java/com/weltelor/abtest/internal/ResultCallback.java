/*
 * Internal outcome of a group request, which ABManager maps onto ABCallback.
 */
package com.weltelor.abtest.internal;

abstract class ResultCallback {
    public abstract void onSuccess();
    public abstract void onFailure();
}
