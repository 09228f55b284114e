/*
 * Declares one mutable package-level flag, false by default, shared package-wide.
 */
package com.weltelor.like.ui

var skipNextLikeCacheClear = false
