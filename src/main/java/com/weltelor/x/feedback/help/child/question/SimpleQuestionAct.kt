/*
 * Shows one question and its answer in two text views, filled from the string extras that
 * newIntent writes under EXTRA_TITLE and EXTRA_CONTENT.
 */
package com.weltelor.x.feedback.help.child.question

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity

class SimpleQuestionAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.simple_question_act)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The extras are read once, in onCreate; a missing or null extra gives null, which leaves
        // that view with no text.
        findViewById<TextView>(R.id.simpleQuestionTitle).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<TextView>(R.id.simpleQuestionContent).text = intent.getStringExtra(EXTRA_CONTENT)
    }

    companion object {

        const val EXTRA_TITLE = "title"

        const val EXTRA_CONTENT = "content"

        /**
         * Either value may be null; both are stored as String extras for onCreate to read back.
         */
        fun newIntent(activity: Activity, title: String?, content: String?): Intent {
            val intent = Intent(activity, SimpleQuestionAct::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_CONTENT, content)
            return intent
        }
    }
}
