/*
 * Holds the Intent extra key under which the edited text is returned.
 */
package com.weltelor.x.input

object InputExtras {
    const val EXTRA_CONTENT = "INPUT_CONTENT"
}
