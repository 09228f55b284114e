/*
 * Shows the result screen after a match. Both avatars scale up, the text and buttons fade in, and
 * a haptic tick follows. onCreate reads the partner's user id and an optional source mode from the
 * intent into MatchViewModel. It then wires the two buttons, observes the current user and the
 * partner for avatars and text, and asks the view model to finish the date. When the mode equals
 * MASK_PARTY_TYPE, the screen adds party-specific tracking events and relabels the return button.
 * That button then also reopens the group chat after this screen closes.
 */
package com.weltelor.x.match

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.masked_party.ui.MaskGroupChatAct
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.x.view.AvatarView
import io.reactivex.functions.Action
import org.json.JSONObject
import widget.VButton

class MatchSuccessAct: BaseActivity() {

    /**
     * Builds launch intents carrying the partner id and source mode that initViewModel reads back.
     */
    companion object Launcher {
        private const val EXTRA_USER_ID = "USER_ID"
        const val MASK_PARTY_TYPE = 10

        /**
         * When from is null, nothing usable is stored under "FROM", and getIntExtra falls back to
         * -1, the non-party mode.
         */
        fun createIntent(context: Context, userId: Long, from: Int? = null): Intent {
            val intent = Intent(context, MatchSuccessAct::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            intent.putExtra("FROM", from)
            return intent
        }

        /**
         * Same as createIntent, kept as a second entry point.
         */
        fun newIntent(context: Context, userId: Long, from: Int? = null): Intent = createIntent(context, userId, from)
    }

    private lateinit var viewModel: MatchViewModel

    /**
     * initViewModel must run before setupButtons, observeViewModel and markFinishDate, because
     * they read the lateinit viewModel and the userId and mode it sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        setContentView(R.layout.activity_match_success)
        initViewModel()
        setupButtons()
        observeViewModel()
        markFinishDate()
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MatchViewModel::class.java)
        // Assigning userId runs the view model's setter, which creates otherUser; a missing extra
        // leaves Long.MIN_VALUE.
        viewModel.userId = intent.getLongExtra(EXTRA_USER_ID, Long.MIN_VALUE)
        viewModel.mode = intent.getIntExtra("FROM", -1)
        // 页面埋点
        val extra = JSONObject()
        extra.put("other_uid", viewModel.userId)
        pageHelper.setPageExtras(extra)
    }

    private fun setupButtons() {
        findViewById<VButton>(R.id.matchResultMsg).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_match_send_message_button", arrayMapOf("other_uid" to viewModel.userId))
            // The party click event is sent in addition to the general one, not instead of it.
            if (viewModel.mode == MASK_PARTY_TYPE) {
                EventTracker.sendModuleClick(pageId(), "e_maskchat_chatroom_date_finish_continue")
            }
            MessagesAct.start(this, viewModel.userId, MessagesAct.MessageFrom.FROM_MATCH_SUCCESS)
            finish()
        }

        findViewById<TextView>(R.id.matchResultGo).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_match_explore_button", arrayMapOf("other_uid" to viewModel.userId))
            if (viewModel.mode == MASK_PARTY_TYPE) {
                EventTracker.sendModuleClick(pageId(), "e_maskchat_chatroom_date_finish_return")
            }
            // The activity finishes first, and only party matches then open the group chat again.
            finish()
            if (viewModel.mode == MASK_PARTY_TYPE) {
                MaskGroupChatAct.start(this@MatchSuccessAct)
            }
        }

        // These module-view events are sent once when the screen is set up, before any click.
        if (viewModel.mode == MASK_PARTY_TYPE) {
            findViewById<TextView>(R.id.matchResultGo).text = "返回聚会"
            EventTracker.sendModuleView(pageId(), "e_maskchat_chatroom_date_finish_return")
            EventTracker.sendModuleView(pageId(), "e_maskchat_chatroom_date_finish_continue")
        }
        startAnimations()
    }

    private fun startAnimations() {
        // Everything is hidden first. After 200 ms each view fades to full opacity over 800 ms,
        // and the haptic tick fires at 500 ms, during the fade.
        findViewById<TextView>(R.id.matchResultTitle).alpha = 0f
        findViewById<TextView>(R.id.matchResultContent).alpha = 0f
        findViewById<TextView>(R.id.matchResultGo).alpha = 0f
        findViewById<VButton>(R.id.matchResultMsg).alpha = 0f

        runDelayed(Action {
            findViewById<TextView>(R.id.matchResultTitle).animate().alpha(1f).setDuration(800).start()
            findViewById<TextView>(R.id.matchResultContent).animate().alpha(1f).setDuration(800).start()
            findViewById<TextView>(R.id.matchResultGo).animate().alpha(1f).setDuration(800).start()
            findViewById<VButton>(R.id.matchResultMsg).animate().alpha(1f).setDuration(800).start()
        }, 200.toLong())
        runDelayed(Action {
            findViewById<TextView>(R.id.matchResultGo).performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
        }, 500.toLong())

        // The avatars start at 20% size and grow to full size over 400 ms right away, with no
        // delay.
        findViewById<AvatarView>(R.id.matchResultAvatarOne).scaleX = 0.2f
        findViewById<AvatarView>(R.id.matchResultAvatarOne).scaleY = 0.2f
        findViewById<AvatarView>(R.id.matchResultAvatarTwo).scaleX = 0.2f
        findViewById<AvatarView>(R.id.matchResultAvatarTwo).scaleY = 0.2f

        findViewById<AvatarView>(R.id.matchResultAvatarOne).animate().scaleX(1f).setDuration(400).start()
        findViewById<AvatarView>(R.id.matchResultAvatarOne).animate().scaleY(1f).setDuration(400).start()
        findViewById<AvatarView>(R.id.matchResultAvatarTwo).animate().scaleX(1f).setDuration(400).start()
        findViewById<AvatarView>(R.id.matchResultAvatarTwo).animate().scaleY(1f).setDuration(400).start()
    }

    private fun observeViewModel() {
        // currentUser may be null, in which case no observer is added; an avatar is bound only
        // when a URL exists.
        viewModel.currentUser?.observe(this, Observer { user ->
            val url = UserUtils.avatarUrl(user)
            if (url != null) {
                findViewById<AvatarView>(R.id.matchResultAvatarOne).bindAvatar(
                        ImageUrls.withSizeHalf(url),
                        UserUtils.isVip(user))
            }
        })
        viewModel.otherUser?.observe(this, Observer { user ->
            val url = UserUtils.avatarUrl(user)
            if (url != null) {
                findViewById<AvatarView>(R.id.matchResultAvatarTwo).bindAvatar(
                        ImageUrls.withSizeHalf(url),
                        UserUtils.isVip(user))
            }
            // Party matches get a fixed date-finished sentence with the partner's display name,
            // while others use the string resource with user?.info?.name, which may be null.
            if(viewModel.mode == MASK_PARTY_TYPE) {
                findViewById<TextView>(R.id.matchResultContent).text = "你和${UserUtils.getDisplayName(user)}完成了连麦约会"
            } else {
                findViewById<TextView>(R.id.matchResultContent).text = getString(R.string.match_result_act_content, user?.info?.name)
            }
        })
    }

    /**
     * Runs on every onCreate, including recreation after a configuration change.
     */
    private fun markFinishDate() {
        viewModel.finishDate()
    }

    override fun pageId(): String = "p_match_success_view"
}
