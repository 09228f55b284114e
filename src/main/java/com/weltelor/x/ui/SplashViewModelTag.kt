/*
 * Declares the package-level log tag for the splash ViewModel.
 */
package com.weltelor.x.ui

const val TAG = "SplashVM"
