/*
 * Lets the user write a note on one item of another user's profile: basic info when the type is 0,
 * a photo when it is 1, or the self-introduction for any other type. createIntent packs the user,
 * the optional media and the type as extras. onCreate copies them into the view model before
 * initViews, which branches on that type and user. The input starts with any stored text, passes
 * each edit to the view model, and sends only non-blank text. The preview shows either the photo
 * with its description or a text summary that gets more room when it has three or more line
 * breaks.
 */
package com.weltelor.x.login.user.verity.idcard.alone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.isCollegeEducated
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.app.utils.dpToPx
import com.weltelor.x.utils.image.setImageUrl

import org.json.JSONObject

class WriteMsgAct  : BaseActivity() {
    companion object {
        /**
         * The extra keys here must match the ones read back in initViewModel.
         */
        fun createIntent(context: Context, type: Int, user: User, userMedia: UserMedia? = null): Intent {
            // userMedia is only read for the photo preview and for the tracking branch that
            // handles types other than 0 and 2, so callers of the other types can leave it null.
            val intent = Intent(context, WriteMsgAct::class.java)
            intent.putExtra("USER", user)
            intent.putExtra("userMedia", userMedia)
            intent.putExtra("MsgWriteType", type)
            return intent
        }
    }

    /**
     * Every click event sent from this screen is reported under this page id.
     */
    override fun pageId(): String {
        return "p_recommend_note_popup"
    }

    /**
     * This is assigned in initViewModel, so any read before onCreate reaches that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: NoteViewModel

    /**
     * The content view must be set before initViews looks up its children, and initViewModel must
     * run first because initViews reads noteType and user.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        setContentView(R.layout.write_msg_act)
        initViewModel()
        initViews()
        observeViewModel()
    }

    /**
     * This has to run before initViews, which reads user and noteType to build the UI. A
     * missing type defaults to 0, which is basic info.
     */
    private fun initViewModel() {
        viewModel = getViewModel(NoteViewModel::class.java)
        viewModel.user = this.intent.getParcelableExtra("USER")
        viewModel.userMedia = this.intent.getParcelableExtra<UserMedia?>("userMedia")
        viewModel.noteType = this.intent.getIntExtra("MsgWriteType", 0)

        // For example, type 2 records "introduce", and type 1 with a media order of 3 records
        // "mylife3" (a null order gives "mylife1"). With no media, that key is left out.
        val pageExtras = JSONObject()
        pageExtras.put("tooltips_trigger_mode", "active")
        if (viewModel.noteType == 0) {
            pageExtras.put("note_profile_item", "basic")
        } else if (viewModel.noteType == 2) {
            pageExtras.put("note_profile_item", "introduce")
        } else {
            viewModel.userMedia?.let {
                pageExtras.put("note_profile_item", "mylife${(it.order ?: 1)}")
            }
        }

        pageHelper.setPageExtras(pageExtras)
    }

    private fun initViews() {
        // Tapping the empty area around the card closes the screen without sending anything.
        findViewById<View>(R.id.write_msg_act_empty).setOnClickListener { finish() }

        // Show the keyboard once the input has been laid out
        findViewById<EditText>(R.id.wirte_msg_act_edt).also { v ->
            if (ViewCompat.isLaidOut(v) && !v.isLayoutRequested) {
                showSoftKeyBoard(v)
            }
            else {
                v.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // The listener removes itself before showing the keyboard, so the keyboard
                        // opens on the first layout only and not on later resizes.
                        v.removeOnLayoutChangeListener(this)
                        showSoftKeyBoard(v)
                    }
                })
            }
        }

        findViewById<EditText>(R.id.wirte_msg_act_edt).also { it ->
            it.setText(viewModel.noteMsgStore.value)
            // The cursor goes to the end of the restored text, or to 0 when nothing is stored.
            it.setSelection(
                viewModel.noteMsgStore.value?.length ?: 0
            )
            // The watcher is attached after setText, so restoring the stored text does not trigger
            // a save. Only the user's own edits reach saveNoteDraft.
            it.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.saveNoteDraft(s.toString())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }
        // Text made only of whitespace counts as empty and shows a short toast. Any other text
        // goes to sendNote unchanged, including its leading and trailing spaces.
        findViewById<RelativeLayout>(R.id.wirte_msg_act_send).setOnClickListener{
            val noteMsg = findViewById<EditText>(R.id.wirte_msg_act_edt).text.toString()
            if (noteMsg.isBlank()) {
                ToastUtil.showShortToast("内容不能为空")
            }
            else {
                viewModel.sendNote(noteMsg)
            }
        }

        // Only the photo type shows the image row. Every other type shows the plain text preview.
        var titleStr = when (viewModel.noteType) {
            0 -> {
                findViewById<LinearLayout>(R.id.write_msg_act_image_root).visibility = View.GONE
                findViewById<TextView>(R.id.write_msg_act_content).visibility = View.VISIBLE
                "给她的基本资料留言"
            }
            1 -> {
                findViewById<TextView>(R.id.write_msg_act_content).visibility = View.GONE
                findViewById<LinearLayout>(R.id.write_msg_act_image_root).visibility = View.VISIBLE
                "给她的照片留言"
            }
            else -> {
                findViewById<TextView>(R.id.write_msg_act_content).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.write_msg_act_image_root).visibility = View.GONE
                "给她的自我介绍留言"
            }
        }
        // Use the male pronoun in the title for male users
        if (UserUtils.isMale(viewModel.user)) {
            titleStr = titleStr.replace("她", "他")
        }
        findViewById<TextView>(R.id.write_msg_act_title).text = titleStr

        var contentStr = when (viewModel.noteType) {
            0 -> {
                // This has no limit for now. The line-count check below always lowers it to 4 for
                // this type.
                findViewById<TextView>(R.id.write_msg_act_content).maxLines = Int.MAX_VALUE
                viewModel.user.let {
                    var info = ""

                    var location = UserUtils.getLocation(it)
                    // The account carries no device position, so the city is not joined to itself.
                    val deviceLocation: String? = null
                    if (location.isNullOrEmpty() && deviceLocation.isNullOrEmpty()) {
                        location = ""
                    }
                    else if (location.isNullOrEmpty()) {
                        location = deviceLocation
                    }
                    else if (!deviceLocation.isNullOrEmpty()) {
                        location = getString(R.string.info_link2, location, deviceLocation)
                    }
                    // Location is added only when it is non-empty. When it is empty, the summary
                    // starts with the line break before the education line.
                    if (!location.isNullOrEmpty()) {
                        info += "$location"
                    }

                    var educationText = ""
                    // For a college-educated user with a school name, the school and the education
                    // level are joined by the info_link2 format. Otherwise only the education
                    // level is shown.
                    if (it.info.isCollegeEducated) {
                        val schoolName = UserUtils.getSchoolName(it)
                        if (schoolName.isNullOrEmpty()) {
                            educationText = UserUtils.getEducation(it)
                        }
                        else {
                            educationText = getString(R.string.info_link2, UserUtils.getSchoolName(it), UserUtils.getEducation(it))
                        }
                    }
                    else {
                        educationText = UserUtils.getEducation(it)
                    }

                    // The education, income and origin lines each start with a line break, so the
                    // basic-info summary always has at least three and always triggers the larger
                    // preview below.
                    info += "\n$educationText"

                    // Income is shown first, then house, then car, each joined with info_link2,
                    // and house or car only when the user has one.
                    var income = getString(R.string.swipe_card_income, UserUtils.getIncome(it))
                    if (UserUtils.hasHouse(it)) {
                        income = getString(R.string.info_link2, income, UserUtils.getHouse(it))
                    }
                    if (UserUtils.hasCar(it)) {
                        income = getString(R.string.info_link2, income, UserUtils.getCar(it))
                    }
                    info += "\n$income"

                    info += "\n" +  getString(R.string.profile_from, UserUtils.getOrigin(it))

                    info
                }
            }
            1 -> {
                // The photo's description, or an empty string when there is no media or no
                // description.
                viewModel.userMedia?.description ?: ""
            }
            else -> {
                findViewById<TextView>(R.id.write_msg_act_content).maxLines = 3

                var info = viewModel.user.info?.description ?: ""

                // Line breaks become spaces, so the introduction has a line count of 0. It keeps
                // its three-line limit and the default container height.
                info.replace("\n", " ")
            }
        }

        if (viewModel.noteType == 1) {
            findViewById<SimpleDraweeView>(R.id.write_msg_act_image).setImageUrl(viewModel.userMedia?.image?.url)
            findViewById<TextView>(R.id.write_msg_act_image_content).text = contentStr
        }
        else {
            // This counts '\n' characters, not wrapped lines. For example, "a\nb\nc\nd" counts 3
            // and gets the larger box, while one long wrapped paragraph counts 0.
            var lineCount = 0
            for (ch in contentStr) {
                if (ch == '\n') {
                    lineCount ++
                }
            }
            if (lineCount >= 3) {
                // The preview then allows four lines, and its container is fixed at 160dp,
                // converted to pixels.
                findViewById<TextView>(R.id.write_msg_act_content).maxLines = 4

                findViewById<RelativeLayout>(R.id.write_msg_act_content_root).also {
                    val layoutParams = it.layoutParams
                    layoutParams.height = 160.dpToPx()
                    it.layoutParams = layoutParams
                }

            }

            findViewById<TextView>(R.id.write_msg_act_content).text = contentStr
        }

        findViewById<android.widget.ImageView>(R.id.write_msg_act_close)
            .setOnClickListener {
                 // The cancel event is sent before finish, while the page is still active.
                 EventTracker.sendModuleClick(pageId(), "e_recommend_note_cancel_button")
                 finish()
            }

        findViewById<EditText>(R.id.wirte_msg_act_edt)
            .setOnClickListener {
                 // This only records the tap. Keyboard and focus are handled as usual by the
                 // EditText.
                 EventTracker.sendModuleClick(pageId(), "e_recommend_note_input")
            }

    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 removes the exit animation for every way of leaving: the outside tap, the
        // close button and any other call to finish.
        overridePendingTransition(0, 0)
    }

    private fun observeViewModel() {

    }
}
