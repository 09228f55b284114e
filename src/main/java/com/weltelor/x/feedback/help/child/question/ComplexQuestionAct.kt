/*
 * Opens a screen whose whole content is a layout resource picked by the caller: newIntent stores
 * the id under EXTRA_ID and onCreate inflates it.
 */
package com.weltelor.x.feedback.help.child.question

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity

/**
 * Shows the layout whose resource id is passed in [EXTRA_ID].
 */
class ComplexQuestionAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no EXTRA_ID extra, getIntExtra returns help_ad_act, so the screen always has a
        // layout to show.
        setContentView(intent.getIntExtra(EXTRA_ID, R.layout.help_ad_act))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    companion object {

        const val EXTRA_ID = "ID"

        fun newIntent(activity: Activity, id: Int): Intent {
            val intent = Intent(activity, ComplexQuestionAct::class.java)
            intent.putExtra(EXTRA_ID, id)
            return intent
        }
    }

}
