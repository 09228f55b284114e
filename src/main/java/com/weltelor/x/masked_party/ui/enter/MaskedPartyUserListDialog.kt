/*
 * Shows a full-height bottom sheet that lists the party's room users in a four-column grid under
 * two headings. The list comes from a repository LiveData. It is observed forever from
 * construction and unobserved on dismiss, and each emission rebuilds all adapter items. Tapping a
 * user logs a click event and opens a profile dialog for that user. The init order matters:
 * initViews registers the binders before the observer is attached, because observeForever can
 * deliver the current list at once.
 */
package com.weltelor.x.masked_party.ui.enter

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.collection.arrayMapOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseDialog
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.longlink.RoomMessage.RoomUserInfo
import com.weltelor.x.longlink.RoomMessage.RoomUserStatus.ROOM_USER_CONNECT_VOICE_DOING
import com.weltelor.x.longlink.RoomMessage.RoomUserStatus.ROOM_USER_CONNECT_VOICE_REQUESTING
import com.weltelor.x.longlink.RoomMessage.RoomUserStatus.ROOM_USER_CONNECT_VOICE_REQUESTING_PASSIVE
import com.weltelor.x.longlink.RoomMessage.RoomUserStatus.ROOM_USER_NORMAL
import com.weltelor.x.masked_party.data.isVoiceCallCandidate
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.masked_party.ui.enter.TitleItemBinder.TitleModel
import com.weltelor.x.masked_party.ui.enter.UserItemBinder.UserModel
import com.weltelor.x.statistics.EventTracker
import me.drakeet.multitype.MultiTypeAdapter

class MaskedPartyUserListDialog(
    val activity: BaseActivity,
    val partyId: String
) : BaseDialog() {
    /**
     * Four columns: the span lookup in initViews gives each title a full row, and each user takes
     * one cell.
     */
    val layoutManager = GridLayoutManager(activity, 4)
    val adapter = MultiTypeAdapter()

    val userListLiveData: LiveData<List<RoomMessage.RoomUserInfo>> = MaskedPartyRepo.observeRoomUsers()
    /**
     * Held so the dismiss listener can remove this exact observer; otherwise the forever observer,
     * which captures the adapter, would stay registered after the dialog closes.
     */
    var userListObserver: Observer<List<RoomMessage.RoomUserInfo>>? = null

    init {
        setOnShowListener {
            // Runs on show, once the bottom sheet container is in the window, and makes that
            // container's background transparent.
            dialog.window!!.findViewById<View>(R.id.design_bottom_sheet)
                    .setBackgroundResource(android.R.color.transparent)
        }

        setOnDismissListener {
            userListObserver?.let { userListLiveData.removeObserver(it) }
        }

        initViews()
        observeUserList()
    }

    @SuppressLint("SetTextI18n")
    private fun observeUserList() {
        // Rebuilds the whole item list on each emission. Example: A (normal), B (voice requesting)
        // and C (null status) give heading one, A, heading two, B. C is skipped, and so is any
        // candidate with another status. If there are no normal users, the first heading is left
        // out.
        userListObserver = Observer<List<RoomUserInfo>> { infos ->
            val allUsers = ArrayList<Any>()
            val normalUsers = ArrayList<RoomUserInfo>()
            val inVoiceUsers = ArrayList<RoomUserInfo>()
            infos.filter { it.isVoiceCallCandidate() }
                    .forEach { info ->
                        when (info.roomUserStatus ?: return@forEach) {
                            ROOM_USER_NORMAL -> {
                                normalUsers.add(info)
                            }
                            ROOM_USER_CONNECT_VOICE_REQUESTING,
                            ROOM_USER_CONNECT_VOICE_REQUESTING_PASSIVE,
                            ROOM_USER_CONNECT_VOICE_DOING -> {
                                inVoiceUsers.add(info)
                            }
                            else -> {
                            }
                        }
                    }

            if (normalUsers.isNotEmpty()) {
                allUsers.add(TitleModel("可邀约的人"))
                normalUsers.forEach { allUsers.add(UserModel(it, false)) }
            }

            // Added even when no one is in voice, so the list always has at least this heading.
            allUsers.add(TitleModel("正在约会中…"))
            if (inVoiceUsers.isNotEmpty()) {
                inVoiceUsers.forEach { allUsers.add(UserModel(it, true)) }
            }

            adapter.items = allUsers
            // Full refresh with no diffing, since the list is rebuilt from scratch each time.
            adapter.notifyDataSetChanged()
        }.also { userListLiveData.observeForever(it) }
    }

    override fun createDialog(): AppCompatDialog {
        return BottomSheetDialog(activity, R.style.FullScreen_BottomDialogStyle)
    }

    /**
     * Full width, with the screen height in pixels as the height, so the sheet can fill the
     * display.
     */
    override fun getLayoutParams(): ViewGroup.LayoutParams? = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            activity.resources.displayMetrics.heightPixels
        )

    override fun getLayoutRes() = R.layout.masted_party_user_list_dialog

    private fun initViews() {
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // TitleModel is registered first, so MultiTypeAdapter gives it view type 0. Each title
            // then spans all four columns, and users span one.
            override fun getSpanSize(position: Int): Int {
                // 返回1表示单行，返回spanCount表示该项独占一行
                return if (adapter.getItemViewType(position) == 0) layoutManager.spanCount else 1
            }
        })
        containerView!!.findViewById<RecyclerView>(R.id.masted_party_user_list_dialog_rv).also { recyclerView ->
            recyclerView.layoutManager = layoutManager

            // title
            adapter.register(TitleModel::class.java, TitleItemBinder())

            // Sends the tracking event first, with is_dating as 1 or 0, then opens the tapped
            // user's profile. The second-to-last argument is true only when the user's status is
            // ROOM_USER_NORMAL.
            adapter.register(UserModel::class.java, UserItemBinder { model ->
                EventTracker.sendModuleClick(getPageName(), "e_maskchat_chatroom_pick_popup_pick", arrayMapOf(
                    "maskchat_chatroom_is_dating" to if (model.isDating) 1 else 0,
                    "other_uid" to model.user.userId
                ))

                MaskedPartyProfileDialog(
                    activity,
                    partyId,
                    model.user.userId,
                    model.user.avatar.url,
                    model.user.nickname,
                    model.user.gender == RoomMessage.Gender.male,
                    false,
                    model.user.roomUserStatus == ROOM_USER_NORMAL,
                    "from_user_list"
                ).show()
            })
            recyclerView.adapter = adapter
        }

        containerView!!.findViewById<ImageView>(R.id.masted_party_user_list_dialog_close).setOnClickListener {
            dismiss()
        }

        val tv: TextView = containerView!!.findViewById(R.id.masted_party_user_list_dialog_content)
        // A missing config gives 0. Integer division drops the remainder: 300 seconds shows 5, 90
        // shows 1, and anything under 60 shows 0.
        val setMatchingSeconds = ConfigRepository.getInstance().getConfig()?.maskedPartyConfig?.setMatchingSeconds ?: 0;
        tv.text = "连麦${setMatchingSeconds / 60}分钟可解锁全部资料"
    }

    override fun getPageName() = "p_maskchat_chatroom_pick_popup"
}
