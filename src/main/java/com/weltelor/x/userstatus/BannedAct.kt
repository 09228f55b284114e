/*
 * Shows the banned dialog as soon as the activity is created and keeps it until a
 * USER_STATUS_CHANGE event reports the user is no longer banned, then dismisses it and finishes.
 */
package com.weltelor.x.userstatus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.push.UserStatus
import com.weltelor.app.utils.DialogHelper

class BannedAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialog = DialogHelper.createBannedDialog(this)
        dialog.show()
        // Observation is tied to this activity's lifecycle, so events stop arriving once it is
        // destroyed.
        LiveEventBus.get(
            "USER_STATUS_CHANGE",
            UserStatus::class.java
        ).observe(this, Observer { t ->
            if (!t.isBanned()) {
                dialog.dismiss()
                finish()
            }
        })
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, BannedAct::class.java)
        }
    }
}
