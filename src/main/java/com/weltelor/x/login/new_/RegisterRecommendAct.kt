/*
 * Shows a two-column grid of up to 20 recommended profiles of the other gender, read from bundled
 * JSON assets, as a step of registration before the profile forms. The starting intent, built by
 * buildIntent, carries the user, a blur flag and a Weltelor flag. The blur flag picks the texts
 * and hides the skip link; when it is off, the next button follows card selection through
 * updateNextButton. Both the next button and the skip link go to WelteLorInfoSimpleInputAct with
 * the user when the Weltelor flag is set, and otherwise to SelectAgeAct, which reads the user from
 * LoginSession.
 */
package com.weltelor.x.login.new_

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.account.login.simpleinput.WelteLorInfoSimpleInputAct
import com.weltelor.x.mediapicker.gallery.view.GridSpacingItemDecoration
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.AssetReader
import com.weltelor.app.utils.dpToPx
import com.garvolia.common.android.animation.BaseApplication
import me.drakeet.multitype.MultiTypeAdapter

class RegisterRecommendAct : BaseActivity() {

    /**
     * A named subclass keeps the List<User> element type at runtime, so Gson builds User objects
     * rather than untyped maps.
     */
    private class UserListTypeToken : TypeToken<List<User>>()

    /**
     * Set from the intent in onCreate; reading it before then throws.
     */
    lateinit var user: User

    override fun pageId(): String {
        return "p_landingpage_guide"
    }

    /**
     * Returning true marks the long click as handled, so the view does no further handling of it.
     */
    private object ConsumeLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            return true
        }
    }

    private lateinit var adapter: MultiTypeAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_register_recommend)

        val isBlur = intent.getBooleanExtra(INTENT_EXTRA_IS_BLUR, false)
        // The !! throws if the activity was started without the user extra, so start it through
        // buildIntent.
        user = intent.getParcelableExtra(INTENT_EXTRA_USER)!!
        // The profile steps (SelectAgeAct on) fill the session's user, which now has its gender.
        LoginSession.user = user
        val isWeltelor = intent.getBooleanExtra(INTENT_EXTRA_IS_WELTELOR, false)

        // A male user gets the female list; any other user, including one whose gender isMale
        // rejects, gets the male list.
        val json = if (UserUtils.isMale(user)) {
            AssetReader().readAsset(BaseApplication.instance, "register_recommend_female.txt")
        } else {
            AssetReader().readAsset(BaseApplication.instance, "register_recommend_male.txt")
        }

        if (!isBlur) {
            (if (UserUtils.isMale(user)) "请选择你感兴趣的女生" else "请选择你感兴趣的男生").also {
                findViewById<TextView>(R.id.act_register_recommend_title).text = it
            }
            (if (UserUtils.isMale(user)) "完善资料后，立即认识她们，配对后可聊天" else "完善资料后，立即认识他们，配对后可聊天").also {
                findViewById<TextView>(R.id.act_register_recommend_content).text = it
            }
            findViewById<TextView>(R.id.act_register_recommend_next).text = "立即去完善资料"
            findViewById<TextView>(R.id.act_register_recommend_jump).visibility = View.VISIBLE
        } else {
            (if (UserUtils.isMale(user)) "为你匹配到20位刚活跃的女生" else "为你匹配到20位刚活跃的男生").also {
                findViewById<TextView>(R.id.act_register_recommend_title).text = it
            }
            (if (UserUtils.isMale(user)) "完善你的资料后，即可解锁她们全部的照片" else "完善你的资料后，即可解锁他们全部的照片").also {
                findViewById<TextView>(R.id.act_register_recommend_content).text = it
            }
            findViewById<TextView>(R.id.act_register_recommend_jump).visibility = View.GONE
            findViewById<TextView>(R.id.act_register_recommend_next).text = "完善资料并解锁照片"

            findViewById<TextView>(R.id.act_register_recommend_next).run {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    marginStart = 0
                }
            }
        }

        // take(20) caps the grid at 20 cards, the count the blur title names; a shorter asset
        // gives fewer cards.
        val recommendedUsers = JsonCodec.defaultGson().fromJson<List<User>>(json, UserListTypeToken().type).take(20)

        adapter = MultiTypeAdapter().apply {
            register(RecommendCardAdapter.CardModel::class.java, RecommendCardAdapter {
                EventTracker.sendModuleClick(pageId(), "e_landingpage_guide_check")
                // In blur mode clicks are only tracked, so the next button keeps the text and
                // enabled state set above.
                if (!isBlur) updateNextButton()
            })
        }

        findViewById<RecyclerView>(R.id.act_register_recommend_rv).run {
            this.layoutManager = GridLayoutManager(this@RegisterRecommendAct, 2)
            addItemDecoration(GridSpacingItemDecoration(2, 8.dpToPx(), false))
            // Inside run, a bare adapter means the RecyclerView's own property, so the activity's
            // field needs the qualified this.
            adapter = this@RegisterRecommendAct.adapter
        }

        val items = mutableListOf<RecommendCardAdapter.CardModel>()
        recommendedUsers.forEach {
            // Each card takes the blur flag for both of its boolean arguments.
            items.add(RecommendCardAdapter.CardModel(isBlur, isBlur, it))
        }
        adapter.items = items

        findViewById<TextView>(R.id.act_register_recommend_next).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_landingpage_guide_confirm")
            if (isWeltelor) {
                startActivityWithTransition(WelteLorInfoSimpleInputAct.createIntent(BaseApplication.instance, user))
            } else {
                // No extras are passed; SelectAgeAct gets the user through LoginSession.user, set
                // earlier in onCreate.
                startActivityWithTransition(Intent(this, SelectAgeAct::class.java))
            }
        }

        // Same routing as the next button, tracked under its own event name; the link is visible
        // only when blur is off.
        findViewById<TextView>(R.id.act_register_recommend_jump).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_landingpage_guide_skip")
            if (isWeltelor) {
                startActivityWithTransition(WelteLorInfoSimpleInputAct.createIntent(BaseApplication.instance, user))
            } else {
                startActivityWithTransition(Intent(this, SelectAgeAct::class.java))
            }
        }

        // Sets the starting state from the initial items: if no card starts selected, the text set
        // above is replaced by the prompt and the button is disabled.
        if (!isBlur) updateNextButton()

        // 屏蔽标题长按
        findViewById<TextView>(R.id.act_register_recommend_title).setOnLongClickListener(ConsumeLongClickListener)
    }

    /**
     * Next is enabled only while some item of the adapter is a CardModel with isSelected true; otherwise
     * it is dimmed to 0.8 alpha and asks for a selection.
     */
    fun updateNextButton() {
        // Items that are not CardModel count as unselected through the safe cast.
        if (adapter.items.any { v -> (v as? RecommendCardAdapter.CardModel)?.selected == true }) {
            findViewById<TextView>(R.id.act_register_recommend_next).run {
                text = "立即去完善资料"
                alpha = 1.0F
                isEnabled = true
            }
        } else {
            findViewById<TextView>(R.id.act_register_recommend_next).run {
                alpha = 0.8F
                text = "请至少选择1位"
                isEnabled = false
            }
        }
    }

    // 返回键在此页面不生效
    override fun onBackPressed() {
    }

    companion object {
        private const val INTENT_EXTRA_USER = "user"
        private const val INTENT_EXTRA_IS_BLUR = "isBlur"
        private const val INTENT_EXTRA_IS_WELTELOR = "isWeltelor"

        /**
         * The application context only names the target component; the three extras are the ones
         * onCreate reads.
         */
        fun buildIntent(user: User, isBlur: Boolean, isWeltelor: Boolean): Intent {
            return Intent(BaseApplication.instance, RegisterRecommendAct::class.java).apply {
                putExtra(INTENT_EXTRA_USER, user)
                putExtra(INTENT_EXTRA_IS_BLUR, isBlur)
                putExtra(INTENT_EXTRA_IS_WELTELOR, isWeltelor)
            }
        }
    }
}
