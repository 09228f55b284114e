/*
 * Runs a screen for editing one line of profile text, configured by a
 * TextInputVM.SingleLineInputModel that a companion factory packs into the starting Intent.
 * onCreate copies that model into the view model, then builds the edit field, character counter,
 * tip banner, optional tag panel and optional suggestion list, and finally subscribes to the view
 * model's LiveData. Each edit flows through one TextWatcher that updates the counter, stores the
 * text in viewModel.content, refreshes the submit state and may request suggestions. submitState
 * and a one-shot pre-draw check enable the done item, which hands off to viewModel.onConfirm. For
 * the position association type, a keyboard listener and the watcher share keyboardShown to swap
 * between the tag panel and the suggestion list.
 */
package com.weltelor.x.input.singleline

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.input.TextInputVM
import com.weltelor.x.login.user.verity.idcard.alone.KeyboardChangeListener
import com.weltelor.x.profile.my.infostandard.InfoStandardAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.AddressData
import me.drakeet.multitype.MultiTypeAdapter

class SingleLineInputAct : BaseActivity() {

    private lateinit var viewModel: TextInputVM
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Written only by the keyboard listener, which is installed only for TYPE_POSITION. It stays
     * false until the first keyboard change, so the watcher will not switch to the suggestion list
     * before then.
     */
    var keyboardShown: Boolean = false
    /**
     * Lazy, so the listener is created only when first touched, which happens only in the
     * TYPE_POSITION branch of setUpViews.
     */
    private val keyboardChangeListener by lazy {
        KeyboardChangeListener.create(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_input)
        // The view model must be set up first, because setUpViews and observeViewModel both read
        // viewModel.model.
        initViewModel()
        setUpViews()
        observeViewModel()
        attachTransitionOnPreDraw()
    }

    private fun initViewModel() {
        viewModel = getViewModel(TextInputVM::class.java)
        // The activity must be started through createIntent or one of its helpers. Without the
        // extra, the cast of null to a non-null type throws.
        viewModel.model = intent.getParcelableExtra(EXTRA_MODEL) as TextInputVM.SingleLineInputModel
        // Seeding content with the prepared text lets the submit state and validity checks see the
        // starting value before any typing.
        viewModel.content = viewModel.model.prepare
    }

    @SuppressLint("SetTextI18n")
    private fun setUpViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = viewModel.model.title
        // Position and company types start with the keyboard hidden, show the tag panel instead of
        // the suggestion list, and rebuild the tag flex from an empty state.
        if (viewModel.model.typeIsPosition() || viewModel.model.typeIsCompany()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            findViewById<ScrollView>(R.id.activity_simple_input_hot_flex).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.simpleInputRV).visibility = View.GONE
            findViewById<FlexboxLayout>(R.id.activity_simple_input_hot_position_flex).removeAllViews()
            // Company shows industry options under a heading inviting the user to pick an
            // industry. Position shows popular occupations, with the list chosen by model.isMale.
            val occupations = if (viewModel.model.typeIsCompany()) {
                findViewById<TextView>(R.id.activity_simple_input_hot_position_title).text = "不想透露公司？可选择行业"
                AddressData.getIndustryOptions()
            } else {
                findViewById<TextView>(R.id.activity_simple_input_hot_position_title).text = "热门职业"
                if (viewModel.model.isMale) viewModel.occupations else viewModel.alternateOccupations
            }
            for (position in occupations) {
                val view = LayoutInflater.from(this).inflate(R.layout.hot_position_tag, findViewById<FlexboxLayout>(R.id.activity_simple_input_hot_position_flex), false)
                view.findViewById<TextView>(R.id.hot_position_tag_title).text = position
                findViewById<FlexboxLayout>(R.id.activity_simple_input_hot_position_flex).addView(view)
                // Each listener keeps its own inflated tag view, which onClick compares by
                // identity to decide which tag is selected.
                view.findViewById<RelativeLayout>(R.id.hot_position_tag_root).setOnClickListener(HotPositionClickListener(view, this))
            }
        } else if (viewModel.model.associateType != 0) {
            findViewById<ImageView>(R.id.simpleInputSearch).visibility = View.VISIBLE
        }

        val fakeTitle = viewModel.model.fakeTipTitle
        // The fake tip title wins over the register tip. Only the fake banner is clickable and
        // opens InfoStandardAct for the current type code. The register banner hides its arrow and
        // detail text and has no click handler.
        if (!fakeTitle.isNullOrEmpty()) {
            findViewById<View>(R.id.simpleInputFakeTip).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.fakeTopTipTitle).text =
                viewModel.model.fakeTipTitle
            findViewById<View>(R.id.simpleInputFakeTip).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startActivity(InfoStandardAct.createIntent(this@SingleLineInputAct, viewModel.getTypeCode()))
                }
            })
        } else {
            val registerTitle = viewModel.model.registerTipTitle
            if (!registerTitle.isNullOrEmpty()) {
                findViewById<View>(R.id.simpleInputFakeTip).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.fakeTopTipTitle).text =
                    viewModel.model.registerTipTitle
                findViewById<View>(R.id.fakeTopTipTitleArrow).visibility =
                    View.GONE
                findViewById<TextView>(R.id.fakeTopTipTitleDetail).visibility =
                    View.GONE
            } else {
                findViewById<View>(R.id.simpleInputFakeTip).visibility =
                    View.GONE
            }
        }

        // The prepared text is set before the watcher is attached, so it does not run
        // afterTextChanged. The counter is therefore updated by hand on the next lines, and the
        // cursor is moved to the end.
        findViewById<EditText>(R.id.simpleInputEdt).setText(viewModel.model.prepare)
        findViewById<EditText>(R.id.simpleInputEdt).setSelection(findViewById<EditText>(R.id.simpleInputEdt).text.toString().length)
        updateIndicator(findViewById<EditText>(R.id.simpleInputEdt).text.toString().length)
        findViewById<EditText>(R.id.simpleInputEdt).hint = viewModel.model.hint
        findViewById<EditText>(R.id.simpleInputEdt).requestFocus()
        // Filters are installed after the prepared text is in place, so that text is not cut to
        // maxLength. Later edits are limited, for example to at most 8 characters when maxLength
        // is 8.
        findViewById<EditText>(R.id.simpleInputEdt).filters = arrayOf(
            InputFilter.LengthFilter(viewModel.model.maxLength),
            SingleLineInputFilter()
        )
        findViewById<EditText>(R.id.simpleInputEdt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every change, including setText calls from tag taps and suggestion taps. The
            // steps run in order: counter, stored content, submit state, then suggestions.
            override fun afterTextChanged(editable: Editable?) {
                val content = editable.toString()
                updateIndicator(content.length)
                viewModel.content = content
                viewModel.refreshSubmitState()
                if (viewModel.shouldAssociate()) {
                    viewModel.updateSuggestions(content)
                }
                // isAssociateSkipped is cleared only after shouldAssociate has run above. A flag
                // set by a tag tap therefore still holds for the change that tap causes and is
                // gone by the next edit.
                if (viewModel.model.associateType == TYPE_POSITION) {
                    viewModel.isAssociateSkipped = false
                    // Clearing the field returns to the tag panel and unselects every tag, so no
                    // stale selection remains.
                    if (content.isEmpty()) {
                        findViewById<ScrollView>(R.id.activity_simple_input_hot_flex).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.simpleInputRV).visibility = View.GONE
                        for (i in findViewById<FlexboxLayout>(R.id.activity_simple_input_hot_position_flex).children) {
                            i.findViewById<RelativeLayout>(R.id.hot_position_tag_root).isSelected = false
                            i.findViewById<RelativeLayout>(R.id.hot_position_tag_root).findViewById<TextView>(R.id.hot_position_tag_title).isSelected = false
                        }
                    } else {
                        // Non-empty text shows suggestions only while the keyboard is up. After a
                        // tag tap with the keyboard still hidden, the tag panel stays in view.
                        if (keyboardShown) {
                            findViewById<ScrollView>(R.id.activity_simple_input_hot_flex).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.simpleInputRV).visibility = View.VISIBLE
                        }
                    }
                }
            }

        })

        // The adapter exists only if association applies when setup runs, with content equal to
        // the prepared text. observeViewModel writes into this same adapter.
        if (viewModel.shouldAssociate()) {
            adapter = MultiTypeAdapter()
            adapter.register(IndustryAdapter.Model::class.java, IndustryAdapter(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Reads the model that the item view carries under R.id.view_model.
                    val industry = v.getTag(R.id.view_model) as IndustryAdapter.Model
                    val text = industry.industryTitle
                    // setText runs the watcher synchronously, so clearSuggestions comes after any
                    // suggestion request made for the chosen title.
                    findViewById<EditText>(R.id.simpleInputEdt).setText(text)
                    findViewById<EditText>(R.id.simpleInputEdt).setSelection(text.length)
                    viewModel.clearSuggestions()
                }
            }))
            findViewById<RecyclerView>(R.id.simpleInputRV).adapter = adapter
            // This runs after the tag-panel setup. When both apply, the list is shown until a
            // keyboard change or an edit picks a panel.
            findViewById<RecyclerView>(R.id.simpleInputRV).visibility = View.VISIBLE
        }
        if (viewModel.model.associateType == TYPE_POSITION) {
            keyboardChangeListener.setKeyboardListener(object : KeyboardChangeListener.KeyboardListener {
                // Only a shown keyboard changes the panels: empty text brings back the unselected
                // tags, and any text shows suggestions. Hiding the keyboard only records the
                // state.
                override fun onKeyboardChanged(shown: Boolean, keyboardHeight: Int) {
                    keyboardShown = shown
                    if (shown) {
                        if (findViewById<EditText>(R.id.simpleInputEdt).text.isNullOrEmpty()) {
                            findViewById<ScrollView>(R.id.activity_simple_input_hot_flex).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.simpleInputRV).visibility = View.GONE
                            for (i in findViewById<FlexboxLayout>(R.id.activity_simple_input_hot_position_flex).children) {
                                i.findViewById<RelativeLayout>(R.id.hot_position_tag_root).isSelected = false
                                i.findViewById<RelativeLayout>(R.id.hot_position_tag_root).findViewById<TextView>(R.id.hot_position_tag_title).isSelected = false
                            }
                        } else {
                            findViewById<RecyclerView>(R.id.simpleInputRV).visibility = View.VISIBLE
                            findViewById<ScrollView>(R.id.activity_simple_input_hot_flex).visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    private fun observeViewModel() {
        // The done item follows every submit-state change the view model publishes.
        viewModel.submitState.observe(this, Observer { enabled ->
            setDoneEnabledState(enabled)
        })
        // Each result replaces the whole item list, followed by a full refresh.
        viewModel.suggestionResults.observe(this, Observer { list ->
            adapter.items = list
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * Shows the count against maxLength through a formatted resource string. The indicator is
     * enabled only below the limit, so 8 of 8 leaves it disabled.
     */
    private fun updateIndicator(count: Int) {
        findViewById<TextView>(R.id.simpleInputIndicator).text = getString(
            R.string.simple_input_indicator,
            count,
            viewModel.model.maxLength
        )
        findViewById<TextView>(R.id.simpleInputIndicator).isEnabled = count < viewModel.model.maxLength
    }

    private fun setDoneEnabledState(enabled: Boolean) {
        // The safe call covers the case where the done item's view is not in the hierarchy yet,
        // for example before the menu is built.
        findViewById<TextView>(R.id.id_menu_done)?.isEnabled = enabled
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        // Submit-state updates can arrive before the menu exists. This check runs once, just
        // before the next draw, and sets the done item from isValid.
        findViewById<View>(android.R.id.content)?.let {
            OneShotPreDrawListener.add(it, PreDrawRunnable(it, this))
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.id_menu_done -> {
                // Consumes the tap and leaves saving or returning the text to the view model.
                viewModel.onConfirm()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun attachTransitionOnPreDraw() {
    }

    /** Drops a typed newline, so the input stays on one line. */
    class SingleLineInputFilter : InputFilter {
        /**
         * Only an insertion that is exactly a single newline is replaced by an empty string. null
         * keeps the source as typed, so text holding a newline among other characters passes
         * unchanged.
         */
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            val text = source.toString()
            return if (text.contentEquals("\n")) "" else null
        }
    }

    /**
     * A hot position tag: tapping it marks it alone as selected and puts its title in the field,
     * without suggestions for the chosen title.
     */
    class HotPositionClickListener(private val tag: View, private val act: SingleLineInputAct) : View.OnClickListener {
        override fun onClick(v: View) {
            for (child in act.findViewById<FlexboxLayout>(R.id.activity_simple_input_hot_position_flex).children) {
                // Comparing with the stored tag view selects the tapped tag and clears every other
                // tag, on both the root and the title.
                val selected = child == tag
                child.findViewById<RelativeLayout>(R.id.hot_position_tag_root).isSelected = selected
                child.findViewById<TextView>(R.id.hot_position_tag_title).isSelected = selected
            }
            val title = tag.findViewById<TextView>(R.id.hot_position_tag_title).text.toString()
            // Set before setText, because setText runs the watcher at once and the flag must
            // already hold for that change.
            act.viewModel.isAssociateSkipped = true
            val edit = act.findViewById<EditText>(R.id.simpleInputEdt)
            edit.setText(title)
            edit.setSelection(edit.text.length)
        }
    }

    /** Once the menu is laid out, its done button takes the input's current state. */
    class PreDrawRunnable(private val view: View, private val act: SingleLineInputAct) : Runnable {
        override fun run() {
            // Uses isValid rather than the last submitState value, since the menu may not have
            // existed when that value arrived.
            act.setDoneEnabledState(act.viewModel.isValid())
        }
    }

    companion object {

        private const val EXTRA_MODEL = "EXTRA_MODEL"

        /**
         * associateType is compared against TYPE_POSITION; createPositionIntent passes
         * TYPE_POSITION as associateType, while school input passes 1.
         */
        const val TYPE_COMPANY = 0
        /**
         * The factories pass these constants as the model's type. School passes 4 directly, and
         * only createPositionIntent passes TYPE_POSITION as associateType.
         */
        const val TYPE_NICKNAME = 1
        const val TYPE_POSITION = 2

        /**
         * Takes a ready-made model, which is stored as a Parcelable extra and read back in
         * initViewModel.
         */
        fun createIntent(context: Context, model: TextInputVM.SingleLineInputModel): Intent {
            val intent = Intent(context, SingleLineInputAct::class.java)
            intent.putExtra(EXTRA_MODEL, model)
            return intent
        }

        fun createNicknameIntent(
            context: Context, code: Int,
            prepare: String? = null, fakeTitle: Boolean = false, fakeTip: String? = null
        ): Intent {
            // fakeTip reaches the model only when fakeTitle is true, so fakeTitle=false with a
            // non-null fakeTip still gives no fake banner. The register tip is added only when
            // code equals the nickname register code.
            val model = TextInputVM.SingleLineInputModel(
                prepare, code, TYPE_NICKNAME, 8,
                context.getString(R.string.edit_profile_nike), context.getString(R.string.input_nike),
                fakeTip.takeIf { fakeTitle }, registerTipTitle = if (code == TextInputVM.SingleLineInputModel.nicknameRegisterCode()) context.getString(R.string.register_tip) else null
            )
            return createIntent(context, model)
        }

        fun createCompanyIntent(
            context: Context, code: Int,
            prepare: String? = null, fakeTitle: Boolean = false, fakeTip: String? = null
        ): Intent {
            // Company passes no associateType, but setUpViews still builds industry tags when the
            // model reports the company type.
            val model = TextInputVM.SingleLineInputModel(
                prepare, code, TYPE_COMPANY, 10,
                context.getString(R.string.edit_profile_company), context.getString(R.string.input_company),
                fakeTip.takeIf { fakeTitle }, registerTipTitle = if (code == TextInputVM.SingleLineInputModel.companyRegisterCode()) context.getString(R.string.register_tip) else null
            )
            return createIntent(context, model)
        }

        fun createSchoolIntent(
            context: Context, code: Int,
            prepare: String? = null, fakeTitle: Boolean = false, fakeTip: String? = null
        ): Intent {
            // associateType 1 is neither 0 nor TYPE_POSITION. School input therefore gets the
            // search icon, unless the model reports position or company type, and no
            // keyboard-driven panel swap. Its register tip uses register_school_tip.
            val model = TextInputVM.SingleLineInputModel(
                prepare, code, 4, 15,
                context.getString(R.string.edit_profile_school), context.getString(R.string.input_school),
                fakeTip.takeIf { fakeTitle }, associateType = 1, registerTipTitle = if (code == TextInputVM.SingleLineInputModel.schoolRegisterCode()) context.getString(R.string.register_school_tip) else null
            )
            return createIntent(context, model)
        }

        /**
         * The default for isMale is worked out from the current user at each call. It picks
         * between occupations and alternateOccupations for the tag panel.
         */
        fun createPositionIntent(
            context: Context, code: Int, prepare: String? = null, fakeTitle: Boolean = false, fakeTip: String? = null,
            isMale: Boolean = UserUtils.isMale(UserRepository.getCurrentUser())
        ): Intent {
            // associateType TYPE_POSITION turns on the keyboard listener and the panel swapping in
            // the watcher.
            val model = TextInputVM.SingleLineInputModel(
                prepare, code, TYPE_POSITION, 10,
                context.getString(R.string.edit_profile_position), context.getString(R.string.input_position),
                fakeTip.takeIf { fakeTitle }, associateType = TYPE_POSITION, registerTipTitle = if (code == TextInputVM.SingleLineInputModel.positionRegisterCode()) context.getString(R.string.register_tip) else null,
                isMale = isMale
            )
            return createIntent(context, model)
        }
    }
}
