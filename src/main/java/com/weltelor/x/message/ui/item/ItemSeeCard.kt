/*
 * User card shown in a chat. bindItem subscribes to the repository's live data for the card's
 * user. Each time that user changes, it redraws the avatar, name, age/height/city line and online
 * status, and sets a tap to open the user's profile. Before subscribing, each bind removes the
 * previous bind's observers, which are tracked in boundUserLiveData and boundOwner, so a reused
 * view stops tracking the user it showed before. The host context must be MessagesAct.
 */
package com.weltelor.x.message.ui.item

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.view.UserNameView
import widget.VDraweeView

class ItemSeeCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr), MessageItemCallback {

    // Observes with the given owner's lifecycle
    private class LifecycleOwnerWrapper(private val owner: LifecycleOwner) : LifecycleOwner {
        /**
         * Each bind creates its own wrapper, so calling removeObservers with it removes only that
         * bind's observers and leaves others on the same lifecycle in place.
         */
        override fun getLifecycle(): Lifecycle = owner.lifecycle
    }

    /**
     * Live data observed by the latest bind, kept so the next bind can unsubscribe from it.
     */
    private var boundUserLiveData: LiveData<*>? = null
    /**
     * The wrapper that the latest bind used as owner, paired with boundUserLiveData.
     */
    private var boundOwner: LifecycleOwner? = null

    @SuppressLint("SetTextI18n")
    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        // The cast throws if the card is hosted by any other context.
        val messagesAct = context as MessagesAct
        // Unsubscribe before clearing both fields. They stay null when the message has no user
        // card, and then nothing is observed.
        boundOwner?.let { oldOwner -> boundUserLiveData?.removeObservers(oldOwner) }
        boundUserLiveData = null
        boundOwner = null
        message.userCard?.let { userCard ->
            val owner = LifecycleOwnerWrapper(lifecycleOwner)
            // A user card with a null userID throws a NullPointerException here.
            val liveData = UserRepository.observeUserLiveData(userCard.userID!!)
            boundUserLiveData = liveData
            boundOwner = owner
            liveData
                .observe(owner, Observer { user ->
                    user?.let { currentUser ->
                        setOnClickListener {
                            // The two branches differ only in the source tag sent to the profile
                            // screen: USER_CARD for your own message, SeeFragment for others.
                            if (message.isMe) {
                                messagesAct.startActivity(
                                    ProfileAct.createIntent(
                                        messagesAct,
                                        currentUser,
                                        from = "USER_CARD"
                                    )
                                )
                            } else {
                                messagesAct.startActivity(
                                    ProfileAct.createIntent(
                                        messagesAct,
                                        currentUser,
                                        from = "SeeFragment"
                                    )
                                )
                            }
                        }
                    }
                    // The avatar is loaded only when both the avatar URL and its half-size form
                    // are non-null. Otherwise the avatar view is not updated.
                    UserUtils.avatarUrl(user)?.let {
                        ImageUrls.withSizeHalf(it)?.let {
                            XApp.imageLoader.load(
                                findViewById<VDraweeView>(R.id.profileAvatar),
                                it
                            )
                        }
                    }
                    // The style is set again on every update, before the name and badges are
                    // applied.
                    findViewById<UserNameView>(R.id.name).setNameStyle(16f, bold = false)
                    findViewById<UserNameView>(R.id.name).setUserInfo(
                        user?.info?.name,
                        UserUtils.isVerified(user),
                        UserUtils.isVip(user),
                        color = findViewById<UserNameView>(R.id.name).context.resources.getColor(R.color.white)
                    )
                    // The line joins age (with its suffix), height and city with middle dots. For
                    // example, age 25 gives a line that starts with 25岁·.
                    findViewById<TextView>(R.id.info).text =
                        "${UserUtils.getAge(user)}岁·${UserUtils.getHeight(user)}·${
                            UserUtils.getCity(
                                user
                            )
                        }"
                    val onlineText = TimeHelper.onlineStatusText(user?.activeTime)
                    // The label is chosen by exact match with the active-online resource string. A
                    // match shows the online view; any other text shows the offline view. The
                    // visible view always gets the returned text, and the other is set to GONE.
                    if (findViewById<TextView>(R.id.onlineText).context.getString(R.string.online_status_text_active_online)
                            .equals(onlineText)
                    ) {
                        findViewById<TextView>(R.id.onlineText).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.offlineText).visibility = View.GONE
                        findViewById<TextView>(R.id.onlineText).text = onlineText
                    } else {
                        findViewById<TextView>(R.id.onlineText).visibility = View.GONE
                        findViewById<TextView>(R.id.offlineText).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.offlineText).text = onlineText
                    }
                })
        }
    }

    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {
    }

    override fun getMenuItems(): List<androidx.core.util.Pair<String, Runnable>>? {
        return null
    }
}
