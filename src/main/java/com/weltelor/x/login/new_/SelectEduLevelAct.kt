/*
 * Collects the user's education level from a wheel picker and, for levels above the first row, a
 * school name typed with optional typeahead suggestions, as one step of a sign-up flow. onCreate
 * sends the user back to WelcomeAct when LoginSession has no user; otherwise initViewModel must
 * run before setupViews and observeViewModel, because both read the view model and its model. The
 * picker's change listener keeps pickerPosition current and toggles the school field and the next
 * button. Its select listener writes the chosen level into the user's education record, and the
 * next button submits through the view model before moving on.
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
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserDataHelper
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.input.singleline.IndustryAdapter
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.login.user.verity.idcard.alone.KeyboardChangeListener
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.AddressData
import com.weltelor.x.view.PickerDialogs
import com.garvolia.common.android.animation.App
import kotlinx.android.synthetic.main.select_edu_level.*
import me.drakeet.multitype.MultiTypeAdapter

class SelectEduLevelAct : BaseActivity() {
    companion object {
        private const val EXTRA_MODEL = "EXTRA_MODEL"

        /**
         * The model travels as a parcelable extra under EXTRA_MODEL and is read back in
         * initViewModel.
         */
        fun createIntent(context: Context, model: NewInputVM.SingleLineInputModel): Intent {
            val intent = Intent(context, SelectEduLevelAct::class.java)
            intent.putExtra(EXTRA_MODEL, model)
            return intent
        }

        /**
         * Builds a default model for school association, with the school-input hint and page type
         * 1.
         */
        fun createIntent(context: Context): Intent {
            return createIntent(
                context,
                NewInputVM.SingleLineInputModel(
                    null,
                    NewInputVM.SingleLineInputModel.ASSOCIATE_TYPE_SCHOOL,
                    4,
                    15,
                    "你的学历是？",
                    context.getString(R.string.input_school),
                    pageType = 1
                )
            )
        }
        /**
         * Compared with the model's associateType to decide whether the search icon is shown.
         */
        const val TYPE_NONE = 0

        const val TYPE_ALT = 1
    }

    lateinit var user: User
    private lateinit var viewModel: NewInputVM
    private lateinit var adapter: MultiTypeAdapter
    private lateinit var pickerView: OptionsPickerView<String>
    /**
     * Lazy, so the listener is only created when onCreate first touches it.
     */
    private val keyboardChangeListener by lazy { KeyboardChangeListener.create(this) }
    /**
     * Index of the current picker row; row 0 is the level that needs no school input.
     */
    private var pickerPosition = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a session user there is nothing to edit, so this screen closes instead of
        // reaching the user!! below.
        if (LoginSession.user == null) {
            WelcomeAct.start(this)
            finish()
            return
        }
        user = LoginSession.user!!
        setContentView(R.layout.select_edu_level)

        initViewModel()
        setupViews()
        observeViewModel()
        keyboardChangeListener.setKeyboardListener(object : KeyboardChangeListener.KeyboardListener {
            override fun onKeyboardChanged(isShown: Boolean, keyboardHeight: Int) {
                if (isShown) {
                    layout_edu.visibility = View.GONE
                    // Focus is requested 300 ms after layout_edu is hidden, giving the layout time
                    // to settle.
                    runDelayed({
                        simpleInputEdt.requestFocus()
                    }, 300)
                } else {
                    layout_edu.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun initViewModel() {
        viewModel = getViewModel(NewInputVM::class.java)

        // The intent must carry EXTRA_MODEL, as both createIntent overloads ensure.
        viewModel.model = intent.getParcelableExtra(EXTRA_MODEL)!!
        viewModel.user = user
        viewModel.inputText = viewModel.model.prepare
    }

    private fun setupViews() {
        setActionBarTitle("")

        LoginSession.animateProgress(progress_bar, 75)

        // The stored school replaces the model's preset, so inputText is set again from it a few
        // lines below.
        viewModel.model.prepare = UserDataHelper.getEducation(user).school
        if (viewModel.model.associateType != TYPE_NONE) {
            simpleInputSearch.visibility = View.VISIBLE
        }
        simpleInputEdt.setText(viewModel.model.prepare)
        viewModel.inputText = viewModel.model.prepare
        // Places the cursor after the restored text.
        simpleInputEdt.setSelection(simpleInputEdt.text.toString().length)
        updateIndicator(simpleInputEdt.text.toString().length)
        simpleInputEdt.hint = viewModel.model.hint
        // Caps the text at maxLength and drops a typed lone newline, keeping the field on one
        // line.
        simpleInputEdt.filters = arrayOf(InputFilter.LengthFilter(viewModel.model.maxLength), NewlineFilter())


        simpleInputEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                updateIndicator(text.length)
                viewModel.inputText = text
                tv_next.isEnabled = text.isNotEmpty()
                // Suggestions are only requested when the model asks for association.
                if (viewModel.isAssociating()) {
                    viewModel.updateSuggestions(text)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        if (viewModel.isAssociating()) {
            adapter = MultiTypeAdapter()
            // Picking a suggestion sets the text, which fires the watcher above, then clears the
            // list.
            val onClickListener = View.OnClickListener {
                val model = it.getTag(R.id.view_model) as IndustryAdapter.Model
                val title = model.industryTitle
                simpleInputEdt.setText(title)
                simpleInputEdt.setSelection(title.length)
                viewModel.clearSuggestions()
            }
            adapter.register(IndustryAdapter.Model::class.java, IndustryAdapter(onClickListener))
            simpleInputRV.adapter = adapter
            simpleInputRV.visibility = View.VISIBLE
        }
        // With no stored level, 4 is used, which setupPicker turns into picker row 2.
        val eduLevel = user.info?.education?.level ?: 4
        setupPicker(this, eduLevel) { level ->
            UserDataHelper.getEducation(user).level = level
        }

        tv_next.setOnClickListener {
            // Pushes the wheel's current row through the select listener, so the level is written
            // before submitting.
            pickerView.returnData()
            // Row 0 submits with false and ignores the result. Other rows call submit(true) and
            // stay on this screen when it returns false.
            if (pickerPosition == 0) {
                viewModel.submit(false)
            } else if (viewModel.submit(true)) {

            } else {
                return@setOnClickListener
            }
            // LoginSession.flag picks which screen follows.
            if (LoginSession.flag) {
                startActivity(NewIntroduceAct.createIntent(App.me))
            } else {
                startActivity(NewInputAct.createNikeIntent(this))
            }
            overridePendingTransition(0, 0)

            EventTracker.sendModuleClick(
                "p_landingpage_profile_view",
                "e_landingpage_profile_next_button",
                arrayMapOf("ad_profile_item_id" to 5)
            )


        }
    }

    private fun observeViewModel() {
        viewModel.suggestionsLiveData.observe(this, Observer {
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
    }

    private fun updateIndicator(length: Int) {
        // Shows the count as current length against maxLength; the indicator is disabled once the
        // cap is reached.
        simpleInputIndicator.text = getString(R.string.simple_input_indicator, length, viewModel.model.maxLength)
        simpleInputIndicator.isEnabled = length != viewModel.model.maxLength
    }

    /**
     * Only a source equal to exactly "\n" is removed; pasted text that contains newlines passes
     * unchanged.
     */
    class NewlineFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            val text = source.toString()
            return if (text.contentEquals("\n")) "" else text
        }
    }

    private fun setupPicker(context: Context, education: Int?, onSelected: (level: Int) -> Unit) {
        val list = AddressData.SET_EDUCATION.values.toList()
        val listener = OnOptionsSelectListener { options1, option2, options3, v ->
            // The first picker row stands for level 1; the other rows are offset by two levels
            val level = when {
                // For example, row 0 gives level 1, row 1 gives level 3 and row 3 gives level 5.
                options1 == 0 -> 1
                options1 > 0 -> options1 + 2
                else -> 1
            }
            onSelected(level)
        }
        // Runs while the wheel scrolls, so the school field and next button follow the row before
        // anything is committed.
        val changeListener = OnOptionsSelectChangeListener { options1, option2, options3 ->
            if (options1 == 0) {
                layout_input.visibility = View.INVISIBLE
                tv_next.isEnabled = true
            } else {
                layout_input.visibility = View.VISIBLE

                // Above row 0 a school name is required, so next stays disabled until one is
                // entered.
                tv_next.isEnabled = !viewModel.inputText.isNullOrEmpty()
            }
            pickerPosition = options1
        }

        pickerView = PickerDialogs.buildDecoratedOptionsPicker(context, list, null, null, listener, changeListener, wheel_container, 0, 5)
        // Reverse of the select mapping: level 1 or 2 gives row 0, level 4 gives row 2, and null
        // gives row 2.
        pickerPosition = education?.let {
            if (it < 3) 0 else it - 2
        } ?: 2
        // Applies the starting row's field visibility and button state, since the change listener
        // only runs on scrolling.
        if (pickerPosition == 0) {
            layout_input.visibility = View.INVISIBLE
            tv_next.isEnabled = true
        } else {
            layout_input.visibility = View.VISIBLE
            tv_next.isEnabled = !viewModel.inputText.isNullOrEmpty()
        }
        pickerView.setSelectOptions(pickerPosition)
        pickerView.show()
    }

    override fun onResume() {
        super.onResume()
        // Restores the shared progress value that setupViews animated to on this screen.
        LoginSession.progress = 75
    }
}
