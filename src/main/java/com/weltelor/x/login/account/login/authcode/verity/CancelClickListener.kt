/*
 * A stateless dialog button listener that does nothing when clicked.
 */
package com.weltelor.x.login.account.login.authcode.verity

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {

  }
}
