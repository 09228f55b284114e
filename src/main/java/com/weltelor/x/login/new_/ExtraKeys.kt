/*
 * Declares one compile-time string constant, inputContent, at package level.
 */
package com.weltelor.x.login.new_

const val inputContent = "INPUT_CONTENT"
