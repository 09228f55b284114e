/*
 * Offers report choices for the user id received in EXTRA_USER_ID. onCreate prepares
 * ReportDetailViewModel with that id before it wires the click handlers, because the handlers read
 * viewModel.targetId. One entry submits a report at once. Two others open ReportOrSuggestAct for a
 * result, and a RESULT_OK reply closes this screen as well.
 */
package com.weltelor.x.feedback.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.feedback.report.detail.ReportDetailViewModel
import com.weltelor.x.feedback.report.detail.ReportOrSuggestAct
import kotlinx.android.synthetic.main.activity_report.*

class ReportGuideAct : BaseActivity() {
    private lateinit var viewModel: ReportDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        // Creates and configures viewModel, so it must run before anything reads it.
        setUpViewModel()
        setUpEntries()
        initViewModel()


    }

    private fun setUpViewModel() {
        viewModel = getViewModel(ReportDetailViewModel::class.java)
        // An intent without the extra leaves targetId at Long.MIN_VALUE.
        viewModel.targetId = intent.getLongExtra(EXTRA_USER_ID, Long.MIN_VALUE)
        viewModel.reportType = 0
    }

    private fun setUpEntries() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Shows a progress dialog, then submits a report for targetId through the view model
        // without leaving this screen.
        reportIntroduce.setOnClickListener { showProgressDialog()
            viewModel.submitReport(viewModel.targetId)
        }
        reportMessage.setOnClickListener {
            // This entry and the one below open ReportOrSuggestAct for the same target with true
            // and a type of 1 or 2. They share REQUEST_CODE, so onActivityResult handles either
            // one.
            startActivityForResult(ReportOrSuggestAct.createIntent(this, viewModel.targetId , true, 1)
                , REQUEST_CODE)
        }
        reportVideo.setOnClickListener {
            startActivityForResult(ReportOrSuggestAct.createIntent(this, viewModel.targetId, true, 2)
                , REQUEST_CODE)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to REQUEST_CODE finishes this activity; any other result leaves
        // the guide open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            finish()
        }
    }

    private fun initViewModel() {
    }

    companion object {
        const val EXTRA_USER_ID = "USER_ID"
        const val REQUEST_CODE = 0
        fun newIntent(context: Context, userId: Long): Intent {
            val intent = Intent(context, ReportGuideAct::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            return intent
        }
    }
}
