/*
 * Runs the screen for writing a group post: intent extras are copied into a PostGroupViewModel,
 * and the list of tag, title, image and body items it publishes is shown through a
 * MultiTypeAdapter. The activity turns input into view model calls: typing, picking tags, adding
 * or removing images, the anonymous toggle and send. It shows the view model's state back as the
 * send button's enabled state and the group header. bindIntentArgs must run first, because the
 * delegates registered in initViews read viewModel.from. Back and the back arrow both ask the view
 * model via updateSubmittable, and the submittable observer then either finishes or asks before
 * discarding.
 */
package com.weltelor.x.group.post.create

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.group.data.GroupActivity
import com.weltelor.x.group.data.GroupTag
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.group.post.create.adapter.CreatePostEditAdapter
import com.weltelor.x.group.post.create.adapter.CreatePostImageAdapter
import com.weltelor.x.group.post.create.adapter.TagAdapter
import com.weltelor.x.group.post.create.adapter.TitleItemDelegate
import com.weltelor.x.login.user.verity.idcard.alone.KeyboardChangeListener
import com.weltelor.x.message.keyboard.Keyboard
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.weltelor.x.utils.image.expandTouchArea
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONObject
import widget.VButton

class CreatePostAct : BaseActivity() {

    /**
     * Assigned in bindIntentArgs, which onCreate calls before anything else reads it; being
     * lateinit, an earlier access would throw.
     */
    private lateinit var viewModel: PostGroupViewModel

    /**
     * Shared by every item type; the items observer replaces its whole list.
     */
    val adapter = MultiTypeAdapter()
    /**
     * Lazy, so the listener is only created when initViews first sets its callback.
     */
    private val keyboardChangeListener: KeyboardChangeListener by lazy {
        KeyboardChangeListener.create(this)
    }

    /**
     * Holds whichever title or body field has focus, set and cleared by both delegates' focus
     * callbacks, and null when neither is focused.
     */
    var focusedEditText: EditText? = null
        private set


    companion object {
        const val DEFAULT_FROM_VALUE = 0

        /**
         * The extra keys here must match the ones bindIntentArgs reads; tag and activity are read
         * back with getParcelableExtra.
         */
        fun createIntent(
            context: Context,
            groupId: Long,
            tag: GroupTag? = null,
            activity: GroupActivity? = null,
            from: Int = -1
        ): Intent {
            return Intent(context, CreatePostAct::class.java).apply {
                putExtra("GROUP_ID", groupId)
                putExtra("GROUP_ACTIVITY", activity)
                putExtra("SELECTED_TAG", tag)
                putExtra("FROM", from)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_group_post_act)
        // The shown bindIntentArgs always returns true, so setup always runs; delegates are
        // registered before the items observer fills the adapter, and tags load only once
        // observers exist.
        if (bindIntentArgs()) {
            initViews()
            observeViewModel()
            viewModel.loadTags()
        }


        // Tags page statistics with the group, e.g. groupId 42 gives {"group_id":42}.
        val jsonObject = JSONObject().apply {
            put("group_id", viewModel.groupId)
        }
        pageHelper.setPageExtras(jsonObject)
    }

    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        super.onImagesSelected(uriList)

        viewModel.addImages(uriList)
        // Passing false closes the emoji panel without forcing the soft keyboard back up over the
        // new images.
        hideEmojiPanel(false)
    }

    private fun observeViewModel() {
        viewModel.items.observe(this, Observer {
            adapter.items = it
            // A full refresh, with no diffing, because the list is swapped wholesale.
            adapter.notifyDataSetChanged()
        })

        viewModel.titleValid.observe(this, Observer {
            setSendButtonEnabled(it)
        })

        // Answers an updateSubmittable request: false or null finishes at once, and true asks the
        // user to confirm discarding.
        viewModel.submittable.observe(this, Observer {
            if (it != true) {
                finish()
            } else {
                showDiscardDialogInternal()
            }
        })
        // Runs on any change to the cached groups; the header icon and name stay hidden until the
        // group with viewModel.groupId is found.
        GroupPostRepository.groupsLiveData.observe(this, Observer {
            val group = GroupPostRepository.findGroup(viewModel.groupId)
            group?.let {
                findViewById<SimpleDraweeView>(R.id.new_group_post_title_icon)
                    .visibility = View.VISIBLE
                findViewById<TextView>(R.id.new_group_post_title_tv)
                    .visibility = View.VISIBLE
                XApp.imageLoader
                    .load(findViewById<SimpleDraweeView>(R.id.new_group_post_title_icon), it.icon)
                findViewById<TextView>(R.id.new_group_post_title_tv).text = it.name
            }
        })
    }

    private fun bindIntentArgs(): Boolean {
        viewModel = getViewModel(PostGroupViewModel::class.java)

        // A missing group id becomes 0 and a missing source becomes -1.
        viewModel.groupId = intent.getLongExtra("GROUP_ID", 0)
        viewModel.from = intent.getIntExtra("FROM", -1)
        viewModel.activity = intent.getParcelableExtra("GROUP_ACTIVITY")
        viewModel.tag = intent.getParcelableExtra("SELECTED_TAG")
        // An attached activity overrides the selected tag, e.g. launched with tag A and an
        // activity whose groupTag is B, the post uses B.
        viewModel.activity?.let {
            viewModel.tag = it.groupTag
        }
        return true
    }

    private fun setSendButtonEnabled(enabled: Boolean) {
        findViewById<VButton>(R.id.new_group_post_title_send).isEnabled = enabled
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.new_group_post_title_back).setOnClickListener {
            viewModel.updateSubmittable()
        }
        // Enlarges the tappable area of the small anonymous check icon.
        findViewById<ImageView>(R.id.new_group_post_act_ignore_check).expandTouchArea(10)
        findViewById<ImageView>(R.id.new_group_post_act_ignore_check).setOnClickListener {
            // The icon's selected state is the anonymous flag itself; it is flipped first and then
            // pushed to the view model.
            findViewById<ImageView>(R.id.new_group_post_act_ignore_check).isSelected =
                !findViewById<ImageView>(R.id.new_group_post_act_ignore_check).isSelected
            viewModel.setAnonymous(findViewById<ImageView>(R.id.new_group_post_act_ignore_check).isSelected)

            EventTracker.sendModuleClick(pageId(), "e_group_post_anonymous")
        }
        adapter.run {
            register(TagAdapter.Model::class.java, TagAdapter {
                viewModel.selectTag(it)
            })
            register(TitleItemDelegate.Model::class.java,
                TitleItemDelegate({
                    viewModel.onTitleChanged(it)
                }, { editText: EditText, hasFocus: Boolean ->
                    if (hasFocus) {
                        findViewById<ImageView>(R.id.new_group_post_act_image_emoji_icon).visibility =
                            View.VISIBLE
                        focusedEditText = editText
                    } else {
                        focusedEditText = null
                        findViewById<ImageView>(R.id.new_group_post_act_image_emoji_icon).visibility =
                            View.INVISIBLE
                    }
                }, {

                    // 标题框
                    EventTracker.sendModuleClick(pageId(), "e_group_post_textbox")

                }, from = viewModel.from))
            register(CreatePostImageAdapter.Model::class.java, CreatePostImageAdapter(
                onClickDelete = {
                    viewModel.removeImage(it)
                }))
            // The body field mirrors the title's focus handling, so whichever field gains focus
            // becomes the emoji target.
            register(CreatePostEditAdapter.Model::class.java, CreatePostEditAdapter({
                viewModel.updateContent(it)
            }, { editText, hasFocus ->
                if (hasFocus) {
                    focusedEditText = editText
                    findViewById<ImageView>(R.id.new_group_post_act_image_emoji_icon).visibility =
                        View.VISIBLE
                } else {
                    focusedEditText = null
                    findViewById<ImageView>(R.id.new_group_post_act_image_emoji_icon).visibility =
                        View.INVISIBLE
                }
            }, {

                // 编辑框
                EventTracker.sendModuleClick(pageId(), "e_group_post_textbox")

            }))
        }

        findViewById<RecyclerView>(R.id.new_group_post_act_rv).adapter = adapter

        findViewById<ImageView>(R.id.new_group_post_act_image_emoji_icon).setOnClickListener {
            // A GONE panel means it is closed, so it opens; otherwise it closes and, by default,
            // gives the focused field its keyboard back.
            if (findViewById<FrameLayout>(R.id.new_group_post_act_image_emoji_root).visibility ==
                View.GONE
            ) {
                showEmojiKeyboard()
            } else {
                hideEmojiPanel()
            }
        }

        findViewById<ImageView>(R.id.new_group_post_act_image_icon).setOnClickListener {
            // The limit is checked before any permission prompt, so a full post only shows a
            // toast.
            if (viewModel.isImageLimitReached()) {
                ToastUtil.showShortToast(getString(R.string.MEDIA_PICKER_MAX_COUNT))
            } else {
                showMediaPicker()
            }

            // Tracked on every tap, whether or not the picker opens.
            EventTracker.sendModuleClick(pageId(), "e_group_post_picture_add")
        }

        keyboardChangeListener.setKeyboardListener(object :
            KeyboardChangeListener.KeyboardListener {
            // Only the keyboard appearing is handled: the emoji panel is hidden and the bottom
            // bar's margin reset, so panel and keyboard never show together; hide events do
            // nothing.
            override fun onKeyboardChanged(onShow: Boolean, height: Int) {
                if (onShow) {
                    val rootView =
                        findViewById<RelativeLayout>(R.id.new_group_post_act_bottom_root)
                    val rl = rootView.layoutParams as RelativeLayout.LayoutParams
                    rl.setMargins(
                        0,
                        0,
                        0,
                        dpToPx(0)
                    )
                    rootView.layoutParams = rl
                    findViewById<FrameLayout>(R.id.new_group_post_act_image_emoji_root).visibility =
                        View.GONE
                    findViewById<ImageView>(R.id.new_group_post_act_image_emoji_icon).setBackgroundResource(
                        R.drawable.group_post_emoj
                    )
                }
            }
        })
        findViewById<VButton>(R.id.new_group_post_title_send).setOnClickListener {
            viewModel.submit()

            // Tracked on every tap, whatever submit decides.
            EventTracker.sendModuleClick(pageId(), "e_group_post_confirm")
        }
    }

    /**
     * Asks for storage read and write access, and opens the picker only on a grant; the picker
     * gets the free slots, e.g. MAX_IMAGE_COUNT minus 3 when three images are attached, or the
     * full maximum when the count is null.
     */
    private fun showMediaPicker() {
        PermissionUtils.requestPermissions(
            this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            , object : PermissionUtils.PermissionResultListener {
                override fun onPermissionResult(granted: Boolean) {
                    if (granted) {
                        // At most 9 images per post
                        startMediaPicker(PostConstants.MAX_IMAGE_COUNT - (viewModel.getImageCount() ?: 0))
                    }
                }
            }, false, false
        )
    }

    /**
     * Undoes showEmojiKeyboard by closing the panel, restoring the emoji icon and dropping the
     * bottom margin to 0.
     */
    private fun hideEmojiPanel(showKeyboardWhenHide: Boolean = true) {
        findViewById<FrameLayout>(R.id.new_group_post_act_image_emoji_root).visibility = View.GONE
        findViewById<ImageView>(R.id.new_group_post_act_image_emoji_icon).setBackgroundResource(R.drawable.group_post_emoj)
        val bottomRoot = findViewById<RelativeLayout>(R.id.new_group_post_act_bottom_root)
        val rl = bottomRoot.layoutParams as RelativeLayout.LayoutParams
        rl.setMargins(0, 0, 0, 0)
        bottomRoot.layoutParams = rl

        if (showKeyboardWhenHide) {
            // The fields are looked up by id in the whole window, so this finds the first matching
            // view inside the list; SHOW_FORCED then reopens the keyboard only on the one that
            // holds focus.
            if (findViewById<EditText>(R.id.createPieceThemeTitleEdt)?.hasFocus() == true) {
                inputMethodManager().showSoftInput(
                    findViewById<EditText>(R.id.createPieceThemeTitleEdt),
                    InputMethodManager.SHOW_FORCED
                )
            }
            if (findViewById<EditText>(R.id.create_post_edit_item_edt)?.hasFocus() == true) {
                inputMethodManager().showSoftInput(
                    findViewById<EditText>(R.id.create_post_edit_item_edt),
                    InputMethodManager.SHOW_FORCED
                )
            }
        }
    }

    private fun showEmojiKeyboard() {
        // The panel is cleared and a fresh keyboard view inflated each time, so it never holds
        // more than one child.
        findViewById<FrameLayout>(R.id.new_group_post_act_image_emoji_root).removeAllViews()
        findViewById<FrameLayout>(R.id.new_group_post_act_image_emoji_root).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.new_group_post_act_image_emoji_icon).setBackgroundResource(
            R.drawable.chat_keyboard
        )
        val keyboard = layoutInflater.inflate(
            R.layout.messages_keyboard,
            findViewById<FrameLayout>(R.id.new_group_post_act_image_emoji_root),
            false
        ) as Keyboard
        findViewById<FrameLayout>(R.id.new_group_post_act_image_emoji_root).addView(keyboard)
        keyboard.setStickerBundles(emptyList())

        val bottomRoot = findViewById<RelativeLayout>(R.id.new_group_post_act_bottom_root)

        val rl = bottomRoot.layoutParams as RelativeLayout.LayoutParams
        // Raises the bottom bar by 240dp so it sits above the open panel.
        rl.setMargins(
            0,
            0,
            0,
            dpToPx(240)
        )
        bottomRoot.layoutParams = rl

        wrapWithKeyboardDetector(findViewById<ImageView>(R.id.new_group_post_act_image_emoji_icon))
    }

    /**
     * Page id sent with every module click tracked on this screen.
     */
    override fun pageId(): String = "p_group_post"


    /**
     * OK closes the screen, while cancel only dismisses the dialog; the back key can cancel it,
     * but a touch outside cannot.
     */
    private fun showDiscardDialogInternal() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("确定要放弃发布吗？")
            .setCancelable(true)
            .setPositiveButton(R.string.OK) { _: DialogInterface, _: Int ->
                finish()
            }.setNegativeButton(R.string.CANCEL,
                CancelClickListener
            ).create()

        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * super is not called, so back never closes the screen directly; the submittable observer
     * decides.
     */
    override fun onBackPressed() {
        viewModel.updateSubmittable()
    }

    /**
     * A no-op listener; the negative button still closes the dialog because AlertDialog dismisses
     * itself after a button click.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }
}
