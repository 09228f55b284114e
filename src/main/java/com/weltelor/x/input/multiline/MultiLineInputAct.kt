/*
 * Lets the user edit a multi-line text under a length cap, starting from a model read out of the
 * launching Intent, and leaves confirm and exit decisions to TextInputVM. The model goes into the
 * view model first; the views are then built from it. Each edit is copied into viewModel.content
 * and calls refreshSubmitState, whose submitState LiveData enables or disables the done item. Back
 * and home both call refreshUnsavedChanges, whose unsavedChanges LiveData either opens a save
 * dialog or finishes. The companion object builds the launch Intents.
 */
package com.weltelor.x.input.multiline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.input.TextInputVM
import com.weltelor.x.profile.my.infostandard.InfoStandardAct

class MultiLineInputAct : BaseActivity() {
    /**
     * Set in initViewModel; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: TextInputVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiline_input)
        // Must run first, because initViews reads viewModel.model and observeViewModel subscribes
        // to the view model's LiveData.
        initViewModel()
        initViews()
        observeViewModel()
        attachTransitionOnPreDraw()
    }
    private fun initViewModel() {
        viewModel = getViewModel(TextInputVM::class.java)
        // Reads back the Parcelable that createIntent stored under EXTRA_MODEL_KEY.
        viewModel.model = intent.getParcelableExtra(EXTRA_MODEL_KEY)
        // Seeds content with the prefilled text, so it matches the field before any edit is made.
        viewModel.content = viewModel.model.prepare
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        with(viewModel.model) {
            title?.let { setTitle(it) }
            // The tip row is shown only for a non-empty fakeTipTitle; tapping it opens
            // InfoStandardAct with the view model's type code.
            if (fakeTipTitle.isNullOrEmpty()) {
                findViewById<View>(R.id.multilineInputFakeTip).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.fakeTopTipTitle).text = fakeTipTitle
                findViewById<View>(R.id.multilineInputFakeTip).visibility = View.VISIBLE
                findViewById<View>(R.id.multilineInputFakeTip).setOnClickListener {
                    startActivity(InfoStandardAct.createIntent(this@MultiLineInputAct, viewModel.getTypeCode()))
                }
            }
            findViewById<EditText>(R.id.introduceInputEdt).setText(prepare)
            findViewById<EditText>(R.id.introduceInputEdt).hint = hint
            // This replaces any filters from the layout. It is applied after setText, so it stops
            // typing past maxLength but does not cut a longer prefill.
            findViewById<EditText>(R.id.introduceInputEdt).filters = arrayOf(InputFilter.LengthFilter(maxLength))
            findViewById<EditText>(R.id.introduceInputEdt).requestFocus()
            updateCountText(findViewById<EditText>(R.id.introduceInputEdt).text?.length ?: 0)

            findViewById<EditText>(R.id.introduceInputEdt).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val input = s.toString()
                    // Every edit updates the counter, stores the text and re-checks whether submit
                    // is allowed, in that order.
                    updateCountText(input.length)
                    viewModel.content = input
                    viewModel.refreshSubmitState()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
    }

    private fun updateCountText(length: Int) {
        with(viewModel.model) {
            findViewById<TextView>(R.id.introduceInputCount).text = getString(R.string.simple_input_indicator, length, maxLength)
            // Disabled at or past the limit; with maxLength 300, length 300 (or a longer prefill)
            // disables it and 299 keeps it enabled.
            findViewById<TextView>(R.id.introduceInputCount).isEnabled = length < maxLength
        }
    }

    private fun setDoneEnabled(enabled: Boolean) {
        // The lookup is null-safe because the done view may not exist yet; in that case the call
        // does nothing.
        findViewById<TextView>(R.id.id_menu_done)?.isEnabled = enabled
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        // The done item only exists once the menu is drawn, so its state is set on the next pre-draw.
        findViewById<View>(android.R.id.content)?.let { v ->
            OneShotPreDrawListener.add(v) { setDoneEnabled(viewModel.isValid()) }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.id_menu_done -> {
                // The done item only delegates to onConfirm; the activity does not finish here.
                viewModel.onConfirm()
                true
            }
            android.R.id.home -> {
                // Home takes the same path as back, so both can show the save prompt.
                viewModel.refreshUnsavedChanges()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Back never finishes directly: refreshUnsavedChanges feeds the unsavedChanges observer, which
     * either asks to save or finishes.
     */
    override fun onBackPressed() {
        viewModel.refreshUnsavedChanges()
    }

    private fun observeViewModel() {
        viewModel.submitState.observe(this, Observer {
            setDoneEnabled(it)
        })

        viewModel.unsavedChanges.observe(this, Observer {
            // True shows the prompt; false finishes at once.
            if (it) {
                showSavePrompt()
            } else {
                finish()
            }
        })

    }

    private fun showSavePrompt() {
        val ad = AlertDialog.Builder(this)
            .setTitle(R.string.DIALOG_SAVE_TITLE)
            .setCancelable(true)
            .setPositiveButton(R.string.SAVE) { _, _ ->
                viewModel.onConfirm()
            }
            .setNegativeButton(R.string.CANCEL) { _, _ ->
                finish()
            }
            .create()
        // Back can still dismiss the dialog because it is cancelable, which leaves the editor
        // open; an outside touch does not dismiss it.
        ad.setCanceledOnTouchOutside(false)
        ad.show()
    }


    private fun attachTransitionOnPreDraw() {

    }

    companion object {
        const val EXTRA_MODEL_KEY = "EXTRA_MODEL"
        private const val MIN_LENGTH = 30
        private const val MAX_LENGTH = 300

        /**
         * The model travels as a Parcelable extra and is read back in initViewModel.
         */
        fun createIntent(context: Context, model: TextInputVM.SingleLineInputModel): Intent {
            val intent = Intent(context, MultiLineInputAct::class.java)
            intent.putExtra(EXTRA_MODEL_KEY, model)
            return intent
        }

        /**
         * Wraps the fixed limits 30 and 300 and two string resources into a model. The tip text is
         * passed only when isFake is true, so isFake false with a tip passes null instead.
         */
        fun createIntentFromArgs(
            context: Context, id: Int, title: String?, isFake: Boolean = false, fakeTopTip: String? = null
        ): Intent {
            return createIntent(
                context,
                TextInputVM.SingleLineInputModel(
                    title,
                    id,
                    MIN_LENGTH,
                    MAX_LENGTH,
                    context.getString(R.string.input_introduce_title),
                    context.getString(R.string.input_introduce),
                    if (isFake) {
                        fakeTopTip
                    } else {
                        null
                    }
                )
            )
        }
    }
}
