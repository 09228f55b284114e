/*
 * Shows another user's profile with a message box and a two-row barrage view. onCreate reads the
 * User from the launch intent into the view model, binds the profile fields, wires the send
 * button, subscribes to barrage updates and a send-success bus event, and then requests barrages.
 * createViewModel must run first, because every later step reads viewModel.user. The message bar
 * is hidden when the profile belongs to the signed-in user.
 */
package com.weltelor.x.same

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.net.toFile
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.db.user.profile.describeHouse
import com.weltelor.x.db.user.profile.hasHouse
import com.weltelor.x.login.account.login.oneclick.BarrageEmptyBinder
import com.weltelor.x.profile.verity.IdCardVerityDialogs
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.same.view.StarItemAdapter
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.AddressData
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.app.utils.dpToPx
import com.weltelor.app.utils.spToPx
import com.weltelor.x.utils.image.applyColorSpan
import com.weltelor.x.utils.image.combineNames
import com.weltelor.x.utils.image.resolveCityName
import com.weltelor.x.utils.image.setImageUrl
import com.garvolia.common.android.animation.BaseApplication
import kotlinx.android.synthetic.main.rv_item_profile_my_life.view.*
import kotlinx.android.synthetic.main.same_city_profile_act.*
import widget.ScreenSize
import app.ui.viewutil.ViewUtils

import org.json.JSONObject

class SameProfileAct : BaseActivity() {

    companion object {
        const val TAG = "SameProfileAct"

        const val EXTRA_USER = "STAR_PROFILE_EXTRA_USER"


        /**
         * Puts the User under EXTRA_USER; createViewModel reads it back with !!, so launching the
         * screen without this extra crashes.
         */
        fun createIntent(context: Context, user: User): Intent {
            val intent = Intent(context, SameProfileAct::class.java)
            intent.putExtra(EXTRA_USER, user)
            return intent
        }
    }

    /**
     * Set in createViewModel; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: StarBarrageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        // The light-status-bar flag exists only from API 23, and OR-ing it in keeps the flags
        // already set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.same_city_profile_act)
        // Order matters: initViews and observeViewModel both read viewModel.user, which is set
        // here.
        createViewModel()
        initViews()
        observeViewModel()
        loadBarrages()
        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
    }

    private fun createViewModel() {
        viewModel = getViewModel(StarBarrageViewModel::class.java)
        viewModel.user = intent.getParcelableExtra(EXTRA_USER)!!

        // Attaches the viewed profile's id to the page parameters under star_user_id.
        val params = JSONObject()
        params.put("star_user_id", viewModel.user.id)
        pageHelper.setPageExtras(params)
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        bindUser(viewModel.user)
        // Shuffles the topics and then pre-fills the first one, so each opening can suggest a
        // different topic; an empty list makes first() throw.
        viewModel.getTopics().shuffle()
        same_profile_act_edt.setText(viewModel.getTopics().first())
        // Puts the cursor after the pre-filled text.
        same_profile_act_edt.setSelection(same_profile_act_edt.text.length)

        oneClickSend.setOnClickListener {
            // The click is tracked before any check, so blank or blocked attempts are still
            // counted.
            EventTracker.sendModuleClick(pageId(), "e_starclub_msg", hashMapOf("star_user_id" to viewModel.user.id))
            if (same_profile_act_edt.text.toString().isNullOrBlank()) return@setOnClickListener
            // When the verification dialog is shown, the send is cancelled.
            if (IdCardVerityDialogs.showVerityIfNeeded(this)) return@setOnClickListener
            same_profile_act_edt.clearFocus()
            inputMethodManager().hideSoftInputFromWindow(same_profile_act_edt.windowToken, 0)
            // Sends the trimmed text; success is handled separately by the bus observer in
            // observeViewModel, not here.
            viewModel.sendMessage(same_profile_act_edt.text.toString().trim())
        }

        // Treats the profile as the user's own if either isMe or an equal user id says so.
        if (UserUtils.isMe(viewModel.user) || UserUtils.userId(viewModel.user) == UserUtils.userId(UserRepository.currentUser)) {
            same_city_profile_act_bottom.visibility = View.GONE
            space.layoutParams = space.layoutParams.apply {
                height = 0
            }
            // With the bar gone, only 10dp of bottom padding is left below the scroll content.
            same_profile_act_sc.setPadding(same_profile_act_sc.paddingLeft, same_profile_act_sc.paddingTop, same_profile_act_sc.paddingRight, 10.dpToPx())
        } else {
            // The spacer is 50dp while the root has no bottom padding and 20dp otherwise. The
            // inequality checks keep it from reassigning layoutParams on every pass, since each
            // assignment requests a new layout and would fire this listener again.
            rootView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                if (v.paddingBottom == 0) {
                    val padding = 50.dpToPx()
                    if (space.layoutParams.height != padding) {
                        val layoutParams = space.layoutParams
                        layoutParams.height = padding
                        space.layoutParams = layoutParams
                    }
                } else {
                    if (space.layoutParams.height != 20.dpToPx()) {
                        val layoutParams = space.layoutParams
                        layoutParams.height = 20.dpToPx()
                        space.layoutParams = layoutParams
                    }
                }
            }
        }

        val models = mutableListOf<Any>()
        // The bottom row is a spacer, a "just visited" item for the current user, then another
        // spacer, each spacer using the screen width passed through spToPx; a missing avatar makes
        // !! throw.
        models.add(BarrageEmptyBinder.Model(1, ViewUtils.getScreenWidth().spToPx()))
        models.add(StarItemAdapter.StarItemModel(UserUtils.avatarUrl(UserRepository.currentUser)!!, "${UserUtils.getDisplayName(UserRepository.currentUser)}刚刚来看过"))
        models.add(BarrageEmptyBinder.Model(1, ViewUtils.getScreenWidth().spToPx()))
        same_profile_act_barrage.setBottomModels(models)

        // Hides the keyboard on any touch in the scroll view; returning false lets the scroll view
        // still handle the touch.
        same_profile_act_sc.setOnTouchListener { _, _ ->
            inputMethodManager().hideSoftInputFromWindow(same_profile_act_edt.windowToken, 0)
            false
        }
    }

    private fun observeViewModel() {
        viewModel.barrages.observe(this, Observer {
            // Each barrage list from the view model replaces the top row.
            same_profile_act_barrage.setTopModels(it)
        })
        // On a successful send it clears the input and swaps the bottom row's middle item to a
        // "just sent a message" entry.
        LiveEventBus.get("EVENT_NAME_SEND_SAME_USER_MSG_SUCCESS", String::class.java).observe(this, Observer {
            ToastUtil.showShortToast("发送成功")
            same_profile_act_edt.setText("")
            val models = mutableListOf<Any>()
            models.add(BarrageEmptyBinder.Model(1, ViewUtils.getScreenWidth().spToPx()))
            models.add(StarItemAdapter.StarItemModel(UserUtils.avatarUrl(UserRepository.currentUser)!!, "${UserUtils.getDisplayName(UserRepository.currentUser)}刚刚发了消息"))
            models.add(BarrageEmptyBinder.Model(1, ViewUtils.getScreenWidth().spToPx()))
            same_profile_act_barrage.setBottomModels(models)
        })
    }

    private fun loadBarrages() {
        viewModel.loadStarBarrages()
    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_star_profile, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Users cannot report their own profile, so the item is removed there.
        if (UserUtils.isMe(viewModel.user) && menu != null) {
            menu.removeItem(R.id.report)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.report -> {
                viewModel.openReport()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the first selected image is uploaded. toFile accepts only file-scheme URIs and throws
     * for others, and an empty list throws IndexOutOfBoundsException.
     */
    override fun onImagesSelected(uriList: java.util.ArrayList<Uri>) {
        UserRepository.uploadMedia(uriList[0].toFile())
    }


    private fun bindUser(user: User) {
        title = UserUtils.getDisplayName(user)
        // The subtitle takes user id, age, height and residence city; a missing age or height
        // makes !! throw.
        same_profile_act_nike.text = BaseApplication.instance.getString(R.string.star_profile_title, UserUtils.userId(user), UserUtils.getAge(user)!!, user.info?.height!!, user.info?.life?.residence?.resolveCityName())
        if (UserUtils.getJob(user).isNullOrEmpty()) {
            same_profile_act_info_1.visibility = View.GONE
        } else {
            same_profile_act_info_1.visibility = View.VISIBLE
            // Passes the full sentence, the part of it to mark, and the color for that part.
            same_profile_act_info_1.applyColorSpan("我的职业是 ${UserUtils.getJob(user)}", UserUtils.getJob(user) ?: "", R.color.star_profile_base_info)
        }
        // Without a school name only the education is shown; otherwise school and education are
        // joined with a full-width comma.
        if (UserUtils.getSchoolName(user).isNullOrEmpty()) {
            same_profile_act_info_2.applyColorSpan("我的学历是 ${UserUtils.getEducation(user)}", UserUtils.getEducation(user) ?: "", R.color.star_profile_base_info)
        } else {
            same_profile_act_info_2.applyColorSpan("我毕业于 ${UserUtils.getSchoolName(user)}，${UserUtils.getEducation(user)}", "${UserUtils.getSchoolName(user)}，${UserUtils.getEducation(user)}", R.color.star_profile_base_info)
        }
        // Car and house details are appended with full-width commas, e.g. income X plus a house
        // and a car gives "X，house，car".
        var incomeStr = (UserUtils.getIncome(user) ?: "")
        if (user.info?.wealth?.house.hasHouse()) incomeStr += "，${user.info?.wealth?.house.describeHouse()}"
        if (UserUtils.hasCar(user)) incomeStr += "，${UserUtils.getCar(user)}"
        same_profile_act_info_3.applyColorSpan("我的年收入 $incomeStr", incomeStr, R.color.star_profile_base_info)
        same_profile_act_info_4.applyColorSpan("我的家乡是 ${(user.info?.life?.homeTown).combineNames()}", (user.info?.life?.homeTown).combineNames() ?: "", R.color.star_profile_base_info)

        same_profile_act_avatar.setImageUrl(UserUtils.avatarUrl(user))

        val myLifeMedia = user.medias ?: emptyList()
        // With media the section title is shown; without it only the divider is hidden. Neither
        // branch resets the other view.
        if (myLifeMedia.isNotEmpty()) {
            same_city_profile_act_mylife_title.visibility = View.VISIBLE
        } else {
            same_city_profile_act_mylife_line.visibility = View.GONE
        }
        // Clears earlier items so that binding again does not duplicate them.
        same_profile_act_life_root.removeAllViews()
        for (media in myLifeMedia) {
            val itemView = LayoutInflater.from(this).inflate(R.layout.rv_item_profile_my_life, same_profile_act_life_root, false)
            // The cast assumes the item layout sits in a parent with margin params; horizontal
            // margins are zeroed so items span the full width.
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = 0
            layoutParams.marginEnd = 0
            itemView.layoutParams = layoutParams

            media.image?.let {
                // Images with a zero or negative size keep the layout height. Otherwise the height
                // becomes height / (width / screenWidth), e.g. a 1080x720 image on a 720-px-wide
                // screen gets 720 / (1080 / 720) = 480.
                it.width.let { width ->
                    it.height.let { height ->
                        if (width > 0 && height > 0) {
                            // scale the image height to the screen width while keeping its aspect ratio
                            val scaledHeight = height * 1F / (width * 1F / ScreenSize.getSize(BaseApplication.instance).x)
                            itemView.profileMyLifeImage.apply {
                                this.layoutParams = this.layoutParams.apply {
                                    this.height = scaledHeight.toInt()
                                }
                            }
                        }
                    }
                }
                // The image is loaded whether or not its size allowed scaling.
                XApp.imageLoader.load(itemView.profileMyLifeImage, it.url)
            }

            itemView.profileMyLifeTitle.text = media.description

            itemView.profileMyLifeTag.let {
                // getValue throws when the tag is not a key of the map; a null or empty name hides
                // the tag view.
                val tagName = AddressData.buildLifestyleTags().getValue(media.tag)
                if (tagName.isNullOrEmpty()) {
                    it.text = null
                    it.visibility = View.GONE
                } else {
                    it.text = tagName
                    it.visibility = View.VISIBLE
                }
            }
            same_profile_act_life_root.addView(itemView)
        }

        // The free-text introduction goes last, after the media items.
        same_city_profile_act_desc.text = UserUtils.introduceText(user)
    }

    /**
     * Used as the page id for the send-click tracking in initViews.
     */
    override fun pageId(): String {
        return "p_starclub_user_profile"
    }
}
