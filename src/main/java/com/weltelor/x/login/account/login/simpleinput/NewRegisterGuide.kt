/*
 * Guide screen that reads a User parcel from its launch intent. When Next is pressed, it logs a
 * module click and opens InfoSimpleInputAct with that user. The illustration is chosen by two
 * experiment flags. Back presses are ignored, so Next is the screen's only way forward.
 */
package com.weltelor.x.login.account.login.simpleinput

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.weltelor.app.R
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.garvolia.common.android.animation.BaseApplication
import widget.VButton

class NewRegisterGuide : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_register_guide_act)
        findViewById<VButton>(R.id.new_register_guide_act_next).setOnClickListener {
            EventTracker.sendModuleClick(
                pageId(),
                "p_landingpage_profile_demo"
            )
            startActivity(
                InfoSimpleInputAct.newIntent(
                    BaseApplication.instance,
                    intent.getParcelableExtra(
                        "USER"
                    ) as User
                )
            )
        }

        // Both flags are checked on their own. If both are true, the B image is set last and wins;
        // if neither is true, the layout's image stays.
        if (ExperimentFlags.isRegisterProfileEditTestA()) {
            findViewById<ImageView>(R.id.new_register_guide_act_image).setImageResource(R.drawable.new_guide_male)
        }
        if (ExperimentFlags.isRegisterProfileEditTestB()) {
            findViewById<ImageView>(R.id.new_register_guide_act_image).setImageResource(R.drawable.new_guide_female)
        }
    }

    // Back is disabled on this screen.
    override fun onBackPressed() {
    }
    override fun pageId(): String {
        return "p_landingpage_profile_demo"
    }

    companion object NewRegisterGuideLauncher {
        /**
         * The "USER" key must match the one read back in onCreate.
         */
        fun createIntent(context: Context, user: User): Intent {
            return Intent(context, NewRegisterGuide::class.java).also {
                it.putExtra("USER", user)
            }
        }
    }
}
