/*
 * Shows a text page chosen by title: createIntent puts the title under EXTRA_TITLE, and onCreate
 * reads it back, uses it as the screen title and looks up the body text under that title in the
 * view model's contents map.
 */
package com.weltelor.app.login.protocol

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity

class ProtocolAct : BaseActivity() {
    lateinit var viewModel: ProtocolViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        viewModel = getViewModel(ProtocolViewModel::class.java)
        viewModel.title = intent.getStringExtra(EXTRA_TITLE)!!
        setTitle(viewModel.title)
        // A title with no entry in contents yields null here, which the TextView shows as empty
        // text.
        findViewById<TextView>(R.id.protocol).text = viewModel.contents[viewModel.title]
    }

    companion object ProtocolIntentFactory {
        const val EXTRA_TITLE = "title"
        fun createIntent(context: Context, title: String): Intent {
            val intent = Intent(context, ProtocolAct::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            return intent
        }
    }

}
