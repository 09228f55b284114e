/*
 * A dialog click listener that ignores every click and the button index.
 */
package com.weltelor.x.masked_party.ui

import android.content.DialogInterface

internal object MaskedPartyVideoChatActEmptyClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
