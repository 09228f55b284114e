/*
 * A bare activity whose onCreate only calls the base class, with a companion whose createIntent
 * builds an explicit intent that opens it.
 */
package com.weltelor.x.masked_party.ui.enter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weltelor.x.base.BaseActivity

class MastedPartyEnterAct : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    companion object EnterActLauncher {
        fun  createIntent(context: Context): Intent {
            return Intent(context, MastedPartyEnterAct::class.java)
        }
    }
}
