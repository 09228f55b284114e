/*
 * Chat message card that shows either a user's basic profile or their self-introduction, chosen by
 * the message's reference type, and keeps it current by observing that user's LiveData from
 * UserRepository. bindItem first detaches any observer left from an earlier bind, since the same
 * view is rebound to other messages, then registers a UserInfoObserver under the given lifecycle
 * owner. Each user update runs bindUserInfo, which writes the title, body and message text into
 * the three views found in onFinishInflate, so the view must be inflated before the first bind.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.ageText
import com.weltelor.x.db.user.profile.carText
import com.weltelor.x.db.user.profile.educationText
import com.weltelor.x.db.user.profile.hasCar
import com.weltelor.x.db.user.profile.hasHouse
import com.weltelor.x.db.user.profile.houseText
import com.weltelor.x.db.user.profile.incomeText
import com.weltelor.x.db.user.profile.isCollegeEducated
import com.weltelor.x.db.user.profile.nameText
import com.weltelor.x.db.user.profile.originText
import com.weltelor.x.db.user.profile.schoolText
import com.weltelor.x.db.user.profile.selfIntroText
import com.weltelor.x.message.data.Message
import com.weltelor.x.notification.data.Reference
import com.weltelor.x.repository.UserRepository

/**
 * 用户名片消息
 */
class ItemUserRefCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr),
    MessageItemCallback {

    private lateinit var title: TextView
    private lateinit var textContent: TextView
    private lateinit var comment: TextView
    private var userLiveData: LiveData<User>? = null
    private var userObserver: Observer<User?>? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        title = findViewById(R.id.title)
        textContent = findViewById(R.id.textContent)
        comment = findViewById(R.id.comment)
    }

    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        // The old subscription is dropped even when the new message has no reference, so a
        // previous user's changes cannot redraw this message.
        userObserver?.let { userLiveData?.removeObserver(it) }
        userObserver = null
        userLiveData = null
        val reference = message.reference ?: return
        // A null receiverID observes user 0. Each bind replaces the previous bind's observer, which
        // redraws the card on every user change for as long as lifecycleOwner lives.
        val liveData = UserRepository.observeUserLiveData(message.receiverID ?: 0L)
        // The observer captures this message and reference, so its redraws match the message of
        // this bind.
        val observer = UserInfoObserver(reference, this, message, lifecycleOwner)
        userLiveData = liveData
        userObserver = observer
        liveData.observe(lifecycleOwner, observer)
    }

    /**
     * Does nothing for this card type.
     */
    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {

    }

    /**
     * Null means this card adds no menu entries.
     */
    override fun getMenuItems(): List<Pair<String, Runnable>>? {
        return null
    }

    /**
     * Holds the reference, card and message so each LiveData emission can redraw the card.
     */
    private class UserInfoObserver constructor(
        private val reference: Reference,
        private val card: ItemUserRefCard,
        private val message: Message,
        private val owner: LifecycleOwner
    ) : Observer<User?> {
        override fun onChanged(user: User?) {
            bindUserInfo(user)
        }

        /**
         * user may be null; the profile extensions are called on the nullable value directly.
         */
        fun bindUserInfo(user: User?) {
            // Only TYPE_INFO and TYPE_INTRODUCTION draw anything. Any other type leaves the views as
            // they were.
            when (reference.referenceType) {
                // The body is built line by line: name and age, education, income with car and
                // house, then origin.
                Reference.TYPE_INFO -> {
                    val builder = StringBuilder()
                    // 姓名+年龄
                    val name = user.nameText()
                    val age = user.ageText()
                    // Name and age are joined through info_link2 when both exist; otherwise
                    // whichever exists goes alone, or the line is skipped: a name of A with an
                    // empty age appends A and a newline.
                    when {
                        name.isNullOrEmpty() && age.isNullOrEmpty() -> {
                            // 均为空则不追加
                        }
                        !name.isNullOrEmpty() && !age.isNullOrEmpty() -> {
                            builder.append(card.context.getString(R.string.info_link2, name, age))
                            builder.append("\n")
                        }
                        name.isNullOrEmpty() -> {
                            builder.append(age)
                            builder.append("\n")
                        }
                        else -> {
                            builder.append(name)
                            builder.append("\n")
                        }
                    }
                    // 学历
                    if (user?.info.isCollegeEducated) {
                        when {
                            !user.schoolText().isNullOrEmpty() -> {
                                builder.append(
                                    card.context.getString(
                                        R.string.info_link2,
                                        user.schoolText(),
                                        user.educationText()
                                    )
                                )
                                builder.append("\n")
                            }
                            else -> {
                                builder.append(user.educationText())
                                builder.append("\n")
                            }
                        }
                    } else {
                        builder.append(user.educationText())
                        builder.append("\n")
                    }
                    // 收入 汽车 房子
                    var income = card.context.getString(R.string.swipe_card_income, user.incomeText())

                    if (user?.info?.wealth?.car.hasCar()) {
                        income = card.context.getString(R.string.info_link2, income, user.carText())
                    }
                    if (user?.info?.wealth?.house.hasHouse()) {
                        income = card.context.getString(R.string.info_link2, income, user.houseText())
                    }

                    builder.append(income)
                    builder.append("\n")
                    // 来自
                    builder.append(card.context.getString(R.string.profile_from, user.originText()))

                    card.title.text = "基本资料"
                    card.textContent.text = builder.toString()
                    // Undoes the three-line ellipsized limit that an earlier introduction bind may
                    // have left on this reused view.
                    card.textContent.maxLines = Int.MAX_VALUE
                    card.textContent.ellipsize = null
                    // A message without text clears the comment instead of keeping a stale one.
                    card.comment.text = message.text?.value ?: ""
                }
                Reference.TYPE_INTRODUCTION -> {
                    card.title.text = "自我介绍"
                    card.textContent.text = user.selfIntroText()
                    // Introductions are capped at three lines with a trailing ellipsis; the info
                    // branch resets both settings.
                    card.textContent.maxLines = 3
                    card.textContent.ellipsize = TextUtils.TruncateAt.END
                    card.comment.text = message.text?.value ?: ""

                }
            }
        }
    }
}
