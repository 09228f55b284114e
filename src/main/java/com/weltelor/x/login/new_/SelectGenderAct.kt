/*
 * Lets the user pick a gender for a User passed in through the intent, then forwards that User to
 * RegisterRecommendAct. createIntent packs the User and an isBlur flag as extras, and onCreate
 * reads them back, defaults gender to male and paints the male option as selected. Each tap on an
 * option repaints both circles and writes the matching gender string into the user's info. Next
 * passes the same User and the isBlur flag on and finishes this screen. Back presses are
 * swallowed, so the user can only leave through next.
 */
package com.weltelor.x.login.new_

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.garvolia.common.android.animation.BaseApplication

class SelectGenderAct : BaseActivity(), View.OnClickListener {
    lateinit var user: User

    companion object Launcher {
        fun createIntent(user: User, isBlur: Boolean): Intent {
            // Built from the application instance, so any caller can create it without an activity
            // context.
            val intent = Intent(BaseApplication.instance, SelectGenderAct::class.java)
            intent.putExtra("user", user)
            intent.putExtra("isBlur", isBlur)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent must carry a User under "user"; the !! throws if it is missing.
        user = intent.getParcelableExtra<User>("user")!!
        UserUtils.requireInfo(user).gender = "male"
        setContentView(R.layout.act_select_gender)
        findViewById<FrameLayout>(R.id.layout_male).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_female).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        // Paints the initial state to match the male default written above.
        updateGenderSelection(findViewById<FrameLayout>(R.id.layout_male))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_female, R.id.layout_male -> {
                updateGenderSelection(v)
            }

            R.id.tv_next -> {
                val isBlur = intent.getBooleanExtra("isBlur", false)
                startActivity(RegisterRecommendAct.buildIntent(user, isBlur, false))
                // Finishing removes this step from the back stack, so pressing back on the next
                // screen does not return here.
                finish()
            }
        }
    }

    override fun onBackPressed() {
        //返回键点击禁掉
    }

    /**
     * Any view whose id is not layout_male is treated as the female choice; only the two option
     * layouts are routed here.
     */
    private fun updateGenderSelection(v: View) {
        if (v.id == R.id.layout_male) {
            findViewById<FrameLayout>(R.id.layout_male).setBackgroundResource(R.drawable.shape_circle_blue)
            findViewById<ImageView>(R.id.iv_male_selected).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_male).setTextColor(resources.getColor(R.color.white))

            findViewById<FrameLayout>(R.id.layout_female).setBackgroundResource(R.drawable.shape_circle_grey)
            findViewById<ImageView>(R.id.iv_female_selected).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_female).setTextColor(resources.getColor(R.color.text_color_grey))

            UserUtils.requireInfo(user).gender = "male"
        } else {
            findViewById<FrameLayout>(R.id.layout_male).setBackgroundResource(R.drawable.shape_circle_grey)
            findViewById<ImageView>(R.id.iv_male_selected).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_male).setTextColor(resources.getColor(R.color.text_color_grey))

            findViewById<FrameLayout>(R.id.layout_female).setBackgroundResource(R.drawable.shape_circle_red)
            findViewById<ImageView>(R.id.iv_female_selected).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_female).setTextColor(resources.getColor(R.color.white))

            UserUtils.requireInfo(user).gender = "female"
        }
    }


    override fun pageId(): String {
        return "p_landingpage_select_gender"
    }
}
