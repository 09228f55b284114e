/*
 * An Android sign-up step that collects one line of text, either a job position or a nickname, for
 * the user held in LoginSession. onCreate sends the visitor to WelcomeAct when no session user
 * exists; otherwise it loads a SingleLineInputModel from the launch intent into NewInputVM, sets
 * up the text field, and, when the model associates, shows a suggestion list fed by the view
 * model's LiveData. The Next button calls viewModel.submit and, on success, opens the next step
 * for the model's type and logs a click event. initViewModel must run before initViews and
 * observeSuggestions, because both read viewModel.model.
 */
package com.weltelor.x.login.new_

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.input.singleline.IndustryAdapter
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.login.new_.NewInputVM.SingleLineInputModel
import com.weltelor.x.login.user.info.avatar.AvatarUploadAct
import com.weltelor.x.statistics.EventTracker
import me.drakeet.multitype.MultiTypeAdapter

class NewInputAct : BaseActivity() {

    private lateinit var viewModel: NewInputVM

    private lateinit var adapter: MultiTypeAdapter
    lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a session user there is nothing to edit, so the screen hands off to WelcomeAct
        // and stops before any view or view model is set up.
        if (LoginSession.user == null) {
            WelcomeAct.start(this@NewInputAct)
            finish()
            return
        }
        user = LoginSession.user!!
        setContentView(R.layout.activity_input_new)
        initViewModel()
        initViews()
        observeSuggestions()
    }

    private fun initViewModel() {
        viewModel = getViewModel(NewInputVM::class.java)
        // The double-bang makes a launch without the extra crash here, so the screen has to be
        // started through createIntent or one of its wrappers.
        viewModel.model = intent.getParcelableExtra<SingleLineInputModel>(EXTRA_MODEL_KEY)!!
        viewModel.user = user
        // The type picks both the progress-bar target and the prefill; any other type keeps
        // whatever prepare value the model arrived with.
        when (viewModel.model.type) {
            SingleLineInputModel.positionType() -> {
                LoginSession.animateProgress(findViewById<ProgressBar>(R.id.progress_bar), 65)
                // The prefill must be set before initViews, which reads getPrepare into the
                // field.
                viewModel.model.prepare = UserUtils.getJob(user)
            }

            SingleLineInputModel.nikeType() -> {
                LoginSession.animateProgress(findViewById<ProgressBar>(R.id.progress_bar), 85)
                viewModel.model.prepare = UserUtils.getNickname(user)
            }
        }
    }

    private fun initViews() {
        setActionBarTitle("")
        if (viewModel.model.associateType != 0) {
            findViewById<ImageView>(R.id.simpleInputSearch).setVisibility(View.VISIBLE)
        }
        findViewById<TextView>(R.id.tv_title).setText(viewModel.model.title)
        val tip = viewModel.model.tip
        if (tip != null) {
            findViewById<TextView>(R.id.bottom_tip).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.bottom_tip).setText(tip)
        }

        findViewById<EditText>(R.id.simpleInputEdt).setText(viewModel.model.prepare)
        viewModel.inputText = viewModel.model.prepare
        // Places the caret after the prefilled text, e.g. an 8-character prefill gives selection
        // 8.
        findViewById<EditText>(R.id.simpleInputEdt).setSelection(findViewById<EditText>(R.id.simpleInputEdt).getText().toString().length)
        // The watcher is attached only further down, so setText here does not trigger it; this
        // line and the inputText assignment above do the watcher's work for the prefill by hand.
        updateIndicator(findViewById<EditText>(R.id.simpleInputEdt).getText().toString().length)
        findViewById<EditText>(R.id.simpleInputEdt).hint = viewModel.model.hint
        findViewById<EditText>(R.id.simpleInputEdt).requestFocus()
        // LengthFilter stops input at maxLength, which makes maxLength the highest length
        // updateIndicator can ever receive.
        findViewById<EditText>(R.id.simpleInputEdt).setFilters(arrayOf<InputFilter>(
                InputFilter.LengthFilter(viewModel.model.maxLength), NewlineFilter()))
        findViewById<EditText>(R.id.simpleInputEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val str = editable.toString()
                updateIndicator(str.length)
                viewModel.inputText = str
                // Next is enabled only while the text is non-empty, matching the initial state set
                // after this block.
                findViewById<TextView>(R.id.tv_next).setEnabled(!str.isEmpty())
                if (viewModel.isAssociating()) {
                    viewModel.updateSuggestions(str)
                }
            }
        })

        if (viewModel.isAssociating()) {
            adapter = MultiTypeAdapter()
            adapter.register(IndustryAdapter.Model::class.java, IndustryAdapter(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // IndustryAdapter stores each row's model in the view tag under
                    // R.id.view_model, and the cast relies on that.
                    val model = v.getTag(R.id.view_model) as IndustryAdapter.Model
                    val title = model.industryTitle
                    // setText fires the watcher, which updates inputText and passes the title to
                    // updateSuggestions; clearSuggestions runs afterwards, so the list ends up
                    // empty once a row is picked.
                    findViewById<EditText>(R.id.simpleInputEdt).setText(title)
                    findViewById<EditText>(R.id.simpleInputEdt).setSelection(title!!.length)
                    viewModel.clearSuggestions()
                }
            }))
            findViewById<RecyclerView>(R.id.simpleInputRV).adapter = adapter
            findViewById<RecyclerView>(R.id.simpleInputRV).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.tv_next).setEnabled(!viewModel.inputText.isNullOrEmpty())
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A false result from submit keeps the user on this screen with nothing started or
                // logged.
                if (!viewModel.submit()) {
                    return
                }
                when (viewModel.model.type) {
                    SingleLineInputModel.positionType() -> {
                        // The position step continues to education level and is logged with item
                        // id 4; the nickname branch below goes to avatar upload and logs item id
                        // 7.
                        startActivity(SelectEduLevelAct.createIntent(this@NewInputAct))
                        EventTracker.sendModuleClick("p_landingpage_profile_view", "e_landingpage_profile_next_button", arrayMapOf(Pair("ad_profile_item_id", 4)))
                    }

                    SingleLineInputModel.nikeType() -> {
                        startActivity(AvatarUploadAct.createIntent(this@NewInputAct))
                        EventTracker.sendModuleClick("p_landingpage_profile_view", "e_landingpage_profile_next_button", arrayMapOf(Pair("ad_profile_item_id", 7)))
                    }
                }
                // Passing 0 for both animations makes the switch to the next step happen with no
                // transition.
                overridePendingTransition(0, 0)
            }
        })

    }


    private fun observeSuggestions() {
        viewModel.suggestionsLiveData.observe(this, object : Observer<List<Any>> {
            override fun onChanged(list: List<Any>) {
                // The whole list is replaced and the adapter is told everything changed, so no
                // per-item diffing takes place.
                adapter.items = list
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun updateIndicator(length: Int) {
        // Formats the current length and maxLength through R.string.simple_input_indicator; with a
        // maxLength of 10, typing 3 characters passes 3 and 10.
        findViewById<TextView>(R.id.simpleInputIndicator).setText(getString(R.string.simple_input_indicator, length, viewModel.model.maxLength))
        // The indicator is disabled exactly at the limit, e.g. 10 of 10, so its disabled look
        // signals that the field is full.
        findViewById<TextView>(R.id.simpleInputIndicator).setEnabled(length != viewModel.model.maxLength)
    }

    // Swallows a typed newline so the input stays on one line.
    class NewlineFilter : InputFilter {
        /**
         * Only an insertion that is exactly one newline is replaced with an empty string; pasted
         * text that contains a newline among other characters is returned unchanged.
         */
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            val name = source.toString()
            return if (name.contentEquals("\n")) "" else name
        }

    }

    override fun onResume() {
        super.onResume()
        when (viewModel.model.type) {
            // onCreate only animates the bar, so this line also restores the step's progress value
            // when the user comes back to this screen from a later one.
            SingleLineInputModel.positionType() -> LoginSession.progress = 65

            SingleLineInputModel.nikeType() -> LoginSession.progress = 85
        }
    }

    companion object {

        private const val EXTRA_MODEL_KEY = "EXTRA_MODEL"

        const val TYPE_NONE = 0
        const val TYPE_NICKNAME = 1
        const val TYPE_POSITION = 2

        fun createPositionIntent(context: Context): Intent {
            // Builds the position model with literal title and tip texts and associateType 2, a
            // nonzero value that shows the search icon and turns on suggestions.
            return createIntent(context, NewInputVM.SingleLineInputModel(null,
                    SingleLineInputModel.positionType(),
                    2,
                    10,
                    "你的职业是？",
                    context.getString(R.string.input_position_new),
                    tip = "随意乱填无法通过审核哦",
                    associateType = 2))
        }




        /**
         * The model travels as an extra under EXTRA_MODEL_KEY, the same key initViewModel reads.
         */
        fun createIntent(context: Context, model: SingleLineInputModel): Intent {
            val intent = Intent(context, NewInputAct::class.java)
            intent.putExtra(EXTRA_MODEL_KEY, model)
            return intent
        }

        fun createNikeIntent(context: Context): Intent{
            // The nickname model takes its title and hint from string resources and passes no tip
            // or associateType.
            return createIntent(context, NewInputVM.SingleLineInputModel(null,
                    SingleLineInputModel.nikeType(),
                    1,
                    8,
                    context.getString(R.string.title_get_nike),
                    context.getString(R.string.input_nike)))
        }
    }

}
