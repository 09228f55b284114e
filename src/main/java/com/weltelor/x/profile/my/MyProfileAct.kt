/*
 * Builds the whole screen in code: a ScrollView holding a centred avatar, title-and-value rows,
 * and a one-item voice list. onCreate attaches ProfileEditViewModel to EditProfileVM as its saver
 * and restores the edit state. From then on, the activity only renders what userAndAuditLiveData
 * emits and forwards each editor's result from onActivityResult to the matching view-model call.
 * Saving and leaving both go through the view model: back asks checkUnsavedChanges, and a true
 * hasChangesLiveData brings up the discard dialog. Intent extras can jump straight into one
 * editor, but only on the first creation.
 */
package com.weltelor.x.profile.my

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.data.BackgroundImage
import com.weltelor.x.data.Audio
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.input.multiline.MultiLineInputAct
import com.weltelor.x.mediapicker.crop.CropperAct
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.profile.my.audio.RecordAudioAct
import com.weltelor.x.profile.my.baseinfo.EditBaseInfoAct
import com.weltelor.x.profile.my.editmylife.EditMyLifeAct
import com.weltelor.x.profile.my.evaluation.InfoEvaluationAct
import com.weltelor.x.profile.view.adapter.MyVoiceAdapter
import com.weltelor.x.setting.BackgroundImageSettingAct
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Editing one's own profile: avatar, basic info, evaluation, background, introduction, "my life" photos and voice. Each
 * row opens its editor; the results go into [EditProfileVM], and "保存" saves the changes through
 * [ProfileEditViewModel]. Back with unsaved changes asks before dropping them.
 */
class MyProfileAct : BaseActivity() {

    companion object {
        /**
         * Keys for the extras that createIntent writes; they are read in onCreate and openMyLife.
         */
        private const val EXTRA_FROM = "FROM"
        private const val EXTRA_MEDIAS = "MEDIAS"
        private const val EXTRA_UPLOAD_LIFE = "UPLOAD_LIFE"
        private const val EXTRA_RECORD_VOICE = "RECORD_VOICE"
        private const val EXTRA_EDIT_INTRODUCE = "EDIT_INTRODUCE"

        /**
         * Request codes for the editors. onActivityResult matches each one to a view-model call.
         */
        const val REQUEST_BASE_INFO = 1
        const val REQUEST_INTRODUCE = 2
        const val REQUEST_MY_LIFE = 3
        const val REQUEST_EXTRA_INFO = 4
        const val REQUEST_BACKGROUND = 5
        const val REQUEST_CROP = 98
        const val REQUEST_VOICE = 99
        /**
         * MENU_SAVE is the menu item id. INTRODUCE_INPUT_ID is passed to MultiLineInputAct as its
         * input id.
         */
        private const val MENU_SAVE = 1
        private const val INTRODUCE_INPUT_ID = 1

        /**
         * [from] names the caller for the "my life" editor; with [uploadLife] the screen goes
         * straight to the "my life" editor (with [medias] if given), with [recordVoice] to the voice
         * recorder and with [editIntroduce] to the introduction.
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, from: String? = null, medias: ArrayList<UserMedia>? = null,
                         uploadLife: Boolean = false, recordVoice: Boolean = false,
                         editIntroduce: Boolean = false): Intent =
                Intent(context, MyProfileAct::class.java)
                        .putExtra(EXTRA_FROM, from)
                        .putParcelableArrayListExtra(EXTRA_MEDIAS, medias)
                        .putExtra(EXTRA_UPLOAD_LIFE, uploadLife)
                        .putExtra(EXTRA_RECORD_VOICE, recordVoice)
                        .putExtra(EXTRA_EDIT_INTRODUCE, editIntroduce)
    }

    /**
     * Opens the screen with only the "my life" shortcut chosen; openLifePhotos maps to uploadLife.
     */
    object IntentBuilder {
        @JvmStatic
        @JvmOverloads
        fun createIntent(act: Context, openLifePhotos: Boolean = false): Intent =
                MyProfileAct.createIntent(act, uploadLife = openLifePhotos)
    }

    /**
     * The views are assigned in buildContent and the view model in onCreate, before any observer
     * can fire.
     */
    private lateinit var viewModel: EditProfileVM
    private lateinit var scroll: ScrollView
    private lateinit var avatar: SimpleDraweeView
    private lateinit var baseInfoText: TextView
    private lateinit var introduceText: TextView
    private lateinit var lifeRow: View
    private lateinit var lifeText: TextView
    private val voiceAdapter = MultiTypeAdapter()
    /**
     * The values last rendered. Until the first emission they are null: the base-info and
     * evaluation rows then do nothing, and the other rows pass null on.
     */
    private var user: User? = null
    private var audit: AuditResp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is built before the observers are added, because render writes into these
        // views.
        setContentView(buildContent())
        viewModel = getViewModel(EditProfileVM::class.java)
        // The saver is attached before restoreState and before any observer, so every later call
        // on viewModel can use it.
        viewModel.saveProfileVM = getViewModel(ProfileEditViewModel::class.java)
        viewModel.restoreState(savedInstanceState)

        viewModel.userAndAuditLiveData.observe(this) { render(it.first, it.second) }
        // LiveData hands its latest value to an observer again after the activity is recreated.
        // showDiscardDialog sets the value back to false so the dialog does not reappear.
        viewModel.hasChangesLiveData.observe(this) { if (it == true) showDiscardDialog() }
        // Any page value scrolls to the "my life" row. The scroll is posted so that it runs after
        // layout, when lifeRow.top is measured.
        viewModel.pageLiveData.observe(this) { scroll.post { scroll.smoothScrollTo(0, lifeRow.top) } }

        // Only on the first creation, so a recreated activity does not open the editor again.
        if (savedInstanceState == null) {
            // The first true extra wins: "my life" before voice, and voice before the
            // introduction.
            when {
                intent.getBooleanExtra(EXTRA_UPLOAD_LIFE, false) -> openMyLife(intent.getParcelableArrayListExtra(EXTRA_MEDIAS))
                intent.getBooleanExtra(EXTRA_RECORD_VOICE, false) -> viewModel.recordVoice(this)
                intent.getBooleanExtra(EXTRA_EDIT_INTRODUCE, false) -> openIntroduce()
            }
        }
    }

    private fun buildContent(): View {
        scroll = ScrollView(this)
        val list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        scroll.addView(list)
        val pad = dp(16)

        avatar = SimpleDraweeView(this)
        val avatarRow = LinearLayout(this)
        avatarRow.gravity = Gravity.CENTER
        avatarRow.setPadding(pad, pad, pad, pad)
        avatarRow.addView(avatar, LinearLayout.LayoutParams(dp(96), dp(96)))
        avatarRow.setOnClickListener { AvatarPicker.showChoiceDialog(this) }
        list.addView(avatarRow)

        // addRow returns the value TextView, which render fills.
        baseInfoText = addRow(list, "基本资料") {
            user?.let { startActivityForResult(EditBaseInfoAct.createIntent(this, it, EditBaseInfoAct.FROM_MY_PROFILE, audit), REQUEST_BASE_INFO) }
        }
        introduceText = addRow(list, "自我介绍") { openIntroduce() }
        lifeText = addRow(list, "我的生活") { openMyLife(user?.medias?.let { ArrayList(it) }) }
        // The parent is the row LinearLayout that addRow built, so the scroll lands on the whole
        // row.
        lifeRow = lifeText.parent as View
        addRow(list, "详细资料") {
            user?.let { startActivityForResult(InfoEvaluationAct.createIntent(this, UserUtils.infoOf(it), audit), REQUEST_EXTRA_INFO) }
        }
        addRow(list, "背景图片") {
            startActivityForResult(BackgroundImageSettingAct.createIntent(this, UserUtils.getBackgroundImage(user)), REQUEST_BACKGROUND)
        }
        // The voice row is the profile's own voice binder: add or re-record, and delete a recording.
        voiceAdapter.register(MyVoiceAdapter.MyVoiceModel::class.java, MyVoiceAdapter(
                onClickAddVoice = { if (UserUtils.hasVoice(user)) viewModel.editVoice(this) else viewModel.recordVoice(this) },
                onDeleteVoiceClick = { holder -> viewModel.showDeleteVoiceDialog(holder, this) }))
        val voiceList = RecyclerView(this)
        voiceList.layoutManager = LinearLayoutManager(this)
        voiceList.adapter = voiceAdapter
        list.addView(voiceList)
        return scroll
    }

    /**
     * Each row stacks a black title over a dark-grey value, with 16dp side and 12dp vertical
     * padding, and the whole row is clickable.
     */
    private fun addRow(list: LinearLayout, title: String, onClick: () -> Unit): TextView {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.VERTICAL
        row.setPadding(dp(16), dp(12), dp(16), dp(12))
        val titleView = TextView(this)
        titleView.text = title
        titleView.setTextColor(Color.BLACK)
        titleView.textSize = 16f
        val content = TextView(this)
        content.setTextColor(Color.DKGRAY)
        row.addView(titleView)
        row.addView(content)
        row.setOnClickListener { onClick() }
        list.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return content
    }

    /**
     * Truncates toward zero. Example: density 2.625 gives dp(16) = 42 and dp(12) = 31 (from 31.5).
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    private fun render(user: User, audit: AuditResp?) {
        // Stored so the row clicks and the editors get the latest user and audit.
        this.user = user
        this.audit = audit
        avatar.setImageURI(UserUtils.avatarUrl(user))
        // A null nickname or an empty summary is dropped before joining. Example: "Ann" with
        // summary "" shows "Ann", with no trailing spaces.
        baseInfoText.text = listOfNotNull(UserUtils.getNickname(user), UserUtils.summary(user).takeIf { it.isNotEmpty() })
                .joinToString("  ")
        introduceText.text = UserUtils.introduceText(user) ?: "未填写"
        val photos = UserUtils.getDisplayMedias(user).size
        // Example: three display medias show "3张照片", and none shows "未上传".
        lifeText.text = if (photos > 0) "${photos}张照片" else "未上传"
        // The voice list always holds exactly one model, rebuilt in full on every render.
        voiceAdapter.items = listOf(MyVoiceAdapter.MyVoiceModel(user, audit))
        voiceAdapter.notifyDataSetChanged()
    }

    private fun openIntroduce() {
        // The current introduction pre-fills the input; the edited text comes back under
        // "INPUT_CONTENT".
        startActivityForResult(MultiLineInputAct.createIntentFromArgs(this, INTRODUCE_INPUT_ID, UserUtils.introduceText(user)), REQUEST_INTRODUCE)
    }

    private fun openMyLife(medias: ArrayList<UserMedia>?) {
        // Without a FROM extra, the editor is told "MyProfileAct".
        startActivityForResult(EditMyLifeAct.createIntent(this, intent.getStringExtra(EXTRA_FROM) ?: "MyProfileAct", medias), REQUEST_MY_LIFE)
    }

    private fun showDiscardDialog() {
        // Reset before showing, so the same true value does not open a second dialog.
        viewModel.hasChangesLiveData.value = false
        AlertDialog.Builder(this)
                .setMessage("修改尚未保存，确定放弃吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("放弃") { _, _ -> finish() }
                .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The action is always shown in the app bar, never folded into the overflow.
        menu.add(0, MENU_SAVE, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_SAVE) {
            viewModel.save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back does not call super; whether the screen closes is left to the view model.
        viewModel.checkUnsavedChanges()
    }

    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        viewModel.uploadMedia(uriList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled editor or a result without data changes nothing, whatever the request.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // The editor returns a whole User, but only its info is applied, along with the audit
            // it returned.
            REQUEST_BASE_INFO -> data.getParcelableExtra<User>(EditBaseInfoAct.EXTRA_USER)?.info?.let {
                viewModel.applyBasicInfo(it, data.getParcelableExtra(EditBaseInfoAct.EXTRA_AUDIT))
            }
            REQUEST_EXTRA_INFO -> data.getParcelableExtra<Info>(InfoEvaluationAct.EXTRA_INFO)?.let {
                viewModel.applyExtraInfo(it, data.getParcelableExtra(InfoEvaluationAct.EXTRA_AUDIT))
            }
            REQUEST_BACKGROUND -> data.getParcelableExtra<BackgroundImage>(BackgroundImageSettingAct.EXTRA_BACKGROUND_IMAGE)?.let {
                viewModel.updateAvatarBg(it)
            }
            REQUEST_INTRODUCE -> data.getStringExtra("INPUT_CONTENT")?.let { viewModel.updateIntroduce(it) }
            REQUEST_MY_LIFE -> data.getParcelableArrayListExtra<UserMedia>(EditMyLifeAct.EXTRA_USER_MEDIAS)?.let {
                viewModel.updateMedias(it)
            }
            REQUEST_VOICE -> data.getParcelableExtra<Audio>(RecordAudioAct.VOICE_EXTRA)?.let { viewModel.updateVoice(it) }
            // A cropped image takes the same upload path as images picked through
            // onImagesSelected.
            REQUEST_CROP -> data.getParcelableExtra<Uri>(CropperAct.EXTRA_PATH)?.let { viewModel.uploadMedia(arrayListOf(it)) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The two users are saved only after something has been rendered; otherwise restoreState
        // gets nothing back.
        viewModel.userAndAuditLiveData.value?.let {
            outState.putParcelable("editUser", viewModel.editUser)
            outState.putParcelable("origUser", viewModel.origUser)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Audio the view model holds is released with the screen.
        viewModel.releaseAudio()
    }
}
