/*
 * Lists six reasons for closing the account and passes the chosen one to LogoutViewModel, together
 * with this activity and the reason's index. It also records a module view for the reason list
 * under this page's id each time the views are set up.
 */
package com.weltelor.x.setting.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.login.AuthViewModel
import com.weltelor.x.statistics.EventTracker

class LogoutAccountAct:BaseActivity() {


    private lateinit var viewModel:LogoutViewModel
    private lateinit var loginViewModel:AuthViewModel

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, LogoutAccountAct::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout)


        initViewModel()
        initViews()
        observeViewModel()
    }

    private fun initViewModel() {
        viewModel = getViewModel(LogoutViewModel::class.java)
        // Both models come from BaseActivity's getViewModel. They are lateinit, so they must be
        // assigned here before any click listener reads them.
        loginViewModel = getViewModel(AuthViewModel::class.java)

    }

    private fun observeViewModel() {


    }


    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)



        findViewById<RelativeLayout>(R.id.activity_logout_have_register).setOnClickListener {
            // Reason indices run 0 to 5 in the order the rows are wired here; the index is all
            // that tells LogoutViewModel which row was tapped.
            viewModel.onReasonClick(this,0)
        }

        findViewById<RelativeLayout>(R.id.activity_logout_have_friend).setOnClickListener {
            viewModel.onReasonClick(this,1)
        }

        findViewById<RelativeLayout>(R.id.activity_logout_ont_see).setOnClickListener {
            viewModel.onReasonClick(this,2)
        }

        findViewById<RelativeLayout>(R.id.activity_logout_ont_good).setOnClickListener {
            viewModel.onReasonClick(this,3)
        }

        findViewById<RelativeLayout>(R.id.activity_logout_ont_use).setOnClickListener {
            viewModel.onReasonClick(this,4)
        }

        findViewById<RelativeLayout>(R.id.activity_logout_other).setOnClickListener {
            viewModel.onReasonClick(this,5)
        }

        // Runs during onCreate, so the event is sent again whenever the activity is recreated.
        EventTracker.sendModuleView(pageId(), "e_account_logout_reason_cell")

    }

    override fun pageId(): String  = "p_account_logout"
}
