/*
 * Walks a user through up to three self-introduction prompts and collects the answers in the view
 * model's description before submitting it. Launcher.createIntent packs the User and an origin
 * tag, and initViewModel reads them back, turning the origin into a login_from page attribute.
 * showNextPrompt advances viewModel.step and swaps the title, heading, hint and helper text. The
 * next button, the next menu item and the prompt switch all branch on that step counter. Spam
 * answers, back presses and the skip menu item send the user to TagIntroduceAct instead.
 */
package com.weltelor.x.login.user.info.introduce

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.arrayMapOf
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.login.user.info.introduce.simple.TagIntroduceAct
import com.weltelor.x.statistics.EventTracker
import org.json.JSONObject
import widget.VButton

class IntroduceAct : BaseActivity() {
    override fun pageId(): String = "p_landingpage_introduce_edit_view"

    companion object Launcher {
        const val EXTRA_USER = "EXTRA_USER"

        fun createIntent(context: Context, user: User, from: String): Intent {
            val intent = Intent(context, IntroduceAct::class.java)
            // The cast selects the Parcelable overload of putExtra, matching the
            // getParcelableExtra read in initViewModel.
            intent.putExtra(EXTRA_USER, user as Parcelable)
            // The key is a literal rather than a constant, so initViewModel must read the same
            // FROM string.
            intent.putExtra("FROM", from)
            return intent
        }
    }

    private lateinit var viewModel: IntroduceViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_introduce_act)

        // This must run before initViews, because initViews calls showNextPrompt, which reads and
        // changes the view model's step and prompt items.
        initViewModel()
        initViews()
    }

    private fun initViewModel() {
        // Init ViewModel
        viewModel = getViewModel(IntroduceViewModel::class.java)
        viewModel.user = intent.getParcelableExtra(EXTRA_USER)
        viewModel.from = intent.getStringExtra("FROM")

        val attr = JSONObject()
        // A missing FROM extra gives null, which falls to the else branch and is reported as
        // phone, like any unknown value.
        when (viewModel.from) {
            "FROM_WELTELOR" -> {
                attr.put("login_from", "weltelor")
            }
            "FROM_WECHAT" -> {
                attr.put("login_from", "wechat")
            }
            else -> {
                attr.put("login_from", "phone")
            }
        }
        pageHelper.pageExtras = attr
    }

    private fun initViews() {
        // This runs before the watcher below is attached, so clearing the field for prompt 1 does
        // not reach onTextLengthChanged, and the button keeps its layout state.
        showNextPrompt()
        findViewById<EditText>(R.id.registerIntroduceEdt).requestFocus()
        findViewById<EditText>(R.id.registerIntroduceEdt).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field in showNextPrompt fires this with length 0, which disables
                // next until the new answer reaches MIN_LENGTH.
                onTextLengthChanged(s.toString().length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        lockHeightOnKeyboard()

        findViewById<VButton>(R.id.register_introduce_act_next).visibility = View.VISIBLE
        findViewById<VButton>(R.id.register_introduce_act_next).setOnClickListener {
            var text = findViewById<EditText>(R.id.registerIntroduceEdt).text.toString()

            text = text.trim()
            // At step 3 the trimmed answer gets a fixed prefix and the description is submitted;
            // earlier steps append it and show the next prompt. Each answer is followed by two
            // newlines, so answers a then b leave "a", two newlines, "b", two newlines, assuming
            // the description starts empty.
            if (viewModel.step == 3) {
                // A spam answer is not appended and the step does not advance; the same User is
                // handed to TagIntroduceAct.
                if (viewModel.isSpam(text)) {
                    startActivityWithTransition(TagIntroduceAct.Launcher.buildIntent(this, viewModel.user))
                } else {
                    viewModel.description += "我的理想型是" + text + "\n\n"
                    viewModel.submitIntroduce()
                }
            } else {
                if (viewModel.isSpam(text)) {
                    startActivityWithTransition(TagIntroduceAct.Launcher.buildIntent(this, viewModel.user))
                } else {
                    viewModel.description += text + "\n\n"
                    showNextPrompt()
                }
            }
        }
    }

    /**
     * Freezes the root's height at its first shrink so that later keyboard changes don't resize
     * the layout. The listener removes itself, so this happens only once.
     */
    private fun lockHeightOnKeyboard() {
        // Find the rootView
        val rootView: LinearLayout = findViewById(R.id.rootView)

        // Listen to changes to detect whether keyboard should be shown or hidden
        rootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
                                       ) {
                // The layout shrank, which indicates keyboard showing
                if (oldBottom > bottom) {
                    // Stop listening to the changes
                    view?.removeOnLayoutChangeListener(this)

                    // Set the height of the root view to the current height, which will not change
                    // accordingly when the keyboard is shown/hidden
                    rootView.layoutParams.height = rootView.height
                }
            }
        })
    }

    private fun onTextLengthChanged(length: Int) {
        // Length is counted on the untrimmed text, while the submit paths trim it, so spaces alone
        // can enable next.
        setNextEnabled(length >= MIN_LENGTH)
    }

    /**
     * super is not called, so this activity is not finished; TagIntroduceAct simply opens on top
     * of it.
     */
    override fun onBackPressed() {
        EventTracker.sendModuleClick(pageId(), "e_register_backkey")
        startActivity(TagIntroduceAct.Launcher.buildIntent(this, viewModel.user))
    }

    private fun setNextEnabled(enabled: Boolean) {
        val nextBtn = findViewById<VButton>(R.id.register_introduce_act_next)
        nextBtn.isEnabled = enabled
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_jump, menu)
        val menuItem = menu.findItem(R.id.id_menu_jump)
        val sb = SpannableString(menuItem.title)
        val colorClick = ForegroundColorSpan(resources.getColor(R.color.text_light))
        // Only the first two characters of the jump item's title get the text_light color.
        sb.setSpan(colorClick, 0, 2, 0)
        menuItem.title = sb
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            // This mirrors the next button but skips the spam check, and the menu item is not
            // disabled by setNextEnabled, so short answers pass too.
            R.id.id_menu_next -> {
                var text = findViewById<EditText>(R.id.registerIntroduceEdt).text.toString()
                text = text.trim()

                if (viewModel.step == 3) {
                    viewModel.description += "我的理想型是" + text + "\n\n"
                    viewModel.submitIntroduce()
                } else {
                    viewModel.description += text + "\n\n"
                    showNextPrompt()
                }

                return true
            }
            R.id.id_menu_jump -> {
                EventTracker.sendModuleClick(pageId(), "e_landingpage_introduce_skip")

                // This branch does not return true; it falls through to super after opening the
                // tag screen.
                viewModel.openTagIntroduce()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showNextPrompt() {
        // The step is incremented before the switch, so the prompt shown is the old value plus
        // one. A value above 3 matches no branch and leaves the screen unchanged. The submit paths
        // at step 3 never call this, so the step stops there.
        viewModel.step += 1
        when (viewModel.step) {
            1 -> {
                EventTracker.sendModuleView(pageId(), "e_introduce_edit_area", arrayMapOf("item_id" to "0"))
                // For each item, first sets the activity title, second the heading and third the
                // helper text.
                viewModel.traitItem.apply {
                    setTitle(first)
                    findViewById<EditText>(R.id.registerIntroduceEdt).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LENGTH))
                    findViewById<TextView>(R.id.registerIntroduceTitle).setText(second)
                    findViewById<EditText>(R.id.registerIntroduceEdt).hint = getString(R.string.self_introduction_hint_min_coun)
                    // Clearing resets the answer between prompts and, once the watcher is
                    // attached, disables next.
                    findViewById<EditText>(R.id.registerIntroduceEdt).setText(null as CharSequence?)
                    findViewById<TextView>(R.id.hintText).setText(third)
                }
            }
            2 -> {
                EventTracker.sendModuleView(pageId(), "e_introduce_edit_area", arrayMapOf("item_id" to "1"))
                viewModel.everydayItem.apply {
                    setTitle(first)
                    findViewById<EditText>(R.id.registerIntroduceEdt).filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LENGTH))
                    findViewById<TextView>(R.id.registerIntroduceTitle).setText(second)
                    findViewById<EditText>(R.id.registerIntroduceEdt).hint =
                        getString(R.string.self_introduction_hint_min_coun)
                    findViewById<EditText>(R.id.registerIntroduceEdt).setText(null as CharSequence?)
                    findViewById<TextView>(R.id.hintText).setText(third)
                }
            }
            3 -> {
                EventTracker.sendModuleView(pageId(), "e_introduce_edit_area", arrayMapOf("item_id" to "3"))
                viewModel.partnerItem.apply {
                    setTitle(first)
                    findViewById<EditText>(R.id.registerIntroduceEdt).filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LENGTH))
                    findViewById<TextView>(R.id.registerIntroduceTitle).setText(second)
                    findViewById<EditText>(R.id.registerIntroduceEdt).hint =
                        getString(R.string.self_introduction_hint_min_coun)
                    findViewById<EditText>(R.id.registerIntroduceEdt).setText(null as CharSequence?)
                    findViewById<TextView>(R.id.hintText).setText(third)
                    // Only the third prompt reveals explainPartnerText, and nothing here hides it
                    // again.
                    findViewById<TextView>(R.id.explainPartnerText).visibility = View.VISIBLE
                }
            }
        }

    }
}
