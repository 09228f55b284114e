/*
 * Shows the about screen: an action bar with up navigation and four rows that each open a web page
 * through a WebAct intent factory, for the agreement, privacy, SDK and appreciation pages.
 */
package com.weltelor.x.setting.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.web.WebAct

class AboutAct:BaseActivity() {
    companion object {


        /**
         * Callers start this screen with the returned explicit intent, which carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AboutAct::class.java)
        }
    }

    private lateinit var aboutViewModel:AboutViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_act)

        initViewModel()
        initViews()


    }

    private fun initViewModel() {
        // Obtained through BaseActivity's getViewModel before the views are wired in onCreate.
        aboutViewModel = getViewModel(AboutViewModel::class.java)
    }

    private fun initViews() {

        // The ?. skips this when the theme provides no action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<RelativeLayout>(R.id.aboutAgreement).setOnClickListener {
            startActivity(WebAct.createAgreementIntent(this))
        }

        findViewById<RelativeLayout>(R.id.aboutPrivacy).setOnClickListener {
            startActivity(WebAct.createPrivacyIntent(this))
        }

        findViewById<RelativeLayout>(R.id.aboutSDK).setOnClickListener {
            startActivity(WebAct.createSdkIntent(this))
        }
        findViewById<RelativeLayout>(R.id.aboutAppreciation).setOnClickListener {
            startActivity(WebAct.createAppreciationIntent(this))
        }

    }


}
