/*
 * Asks for the user's birth date as the age step of the profile flow, and needs a logged-in user
 * in LoginSession. The date wheel only allows birth dates between 100 and 18 years before now, and
 * its listener writes the picked date into the user's info. Tapping next first flushes the wheel's
 * current value through that listener, then opens the height step and logs a click event. The
 * shared progress bar animates to 20 on create, and LoginSession.progress is set back to 20 on
 * every resume.
 */
package com.weltelor.x.login.new_

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.collection.arrayMapOf
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.dpToPx
import java.util.Calendar
import java.util.Date

class SelectAgeAct : BaseActivity() {
    lateinit var user: User
    lateinit var pickerView: TimePickerView

    companion object Launcher {
        fun launch(act: BaseActivity) {
            act.startActivity(Intent(act, SelectAgeAct::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a session user the screen hands off to WelcomeAct and returns early, so the
        // lateinit user and pickerView are never touched.
        if (LoginSession.user == null) {
            // 未登录
            WelcomeAct.start(this)
            finish()
            return
        }
        this.user = LoginSession.user!!

        setContentView(com.weltelor.app.R.layout.layout_select)
        this.setActionBarTitle("")

        (findViewById<FrameLayout>(com.weltelor.app.R.id.wheel_container).layoutParams as ViewGroup.MarginLayoutParams).topMargin = 48.dpToPx()

        findViewById<TextView>(com.weltelor.app.R.id.tv_title).text = "你的年龄是？"
        findViewById<TextView>(com.weltelor.app.R.id.top_tip).visibility = View.VISIBLE
        findViewById<TextView>(com.weltelor.app.R.id.top_tip).text = "我们会根据年龄向你推荐喜欢的人"
        findViewById<TextView>(com.weltelor.app.R.id.bottom_tip).visibility = View.VISIBLE
        findViewById<TextView>(com.weltelor.app.R.id.bottom_tip).text = "年龄确认后也不可修改哦"

        val birthDate = user.info?.birthDate
        // Picked dates are written into the session user's info, the same object whose info seeded
        // the wheel.
        initBirthPicker(this, birthDate, OnTimeSelectListener { date, _ ->
            UserUtils.requireInfo(user).birthDate = date
        })

        LoginSession.animateProgress(findViewById<ProgressBar>(com.weltelor.app.R.id.progress_bar), 20)

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Flushes the wheel's current date to the listener before the next step opens.
            pickerView.returnData()
            SelectHeightAct.launch(this)
            overridePendingTransition(0, 0)

            EventTracker.sendModuleClick(
                "p_landingpage_profile_view",
                "e_landingpage_profile_next_button", arrayMapOf(Pair("ad_profile_item_id", 1))
            )
        }
    }

    /**
     * Builds, stores in pickerView and shows the date picker. If now is year Y, month M and day D,
     * the selectable range runs from Y-100/M/D to Y-18/M/D.
     */
    private fun initBirthPicker(context: Context, birthDate: Date?, listener: OnTimeSelectListener) {
        val endDate = Calendar.getInstance().apply {
            time = HeaderInterceptor.now()
        }

        // 可选范围：100 年前到 18 年前
        val startDate = endDate.clone() as Calendar
        // startDate is cloned before endDate moves, so both offsets count from the same now.
        startDate.add(Calendar.YEAR, -100)
        endDate.add(Calendar.YEAR, -18)

        // With no stored birth date the wheel starts at the fixed default set below. Only year,
        // month and day are set, so the time of day comes from the current clock.
        var selectedDate = Calendar.getInstance().apply {
            if (birthDate == null) {
                set(Calendar.YEAR, 1990)
                set(Calendar.MONTH, Calendar.MAY)
                set(Calendar.DAY_OF_MONTH, 1)
            } else {
                time = birthDate
            }
        }

        //时间选择器
        pickerView = TimePickerBuilder(context, listener)
            .setContentTextSize(21)
            .setDividerColor(Color.LTGRAY)
            .setBgColor(Color.WHITE)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .isCenterLabel(false)
            .isDialog(false)
            .setLayoutRes(R.layout.pickerview_time_layout) { }
            .build()

        pickerView.show()
    }

    override fun onResume() {
        super.onResume()
        // Resets the shared step value on each return, e.g. coming back from the height step,
        // which set 30, brings it back to 20.
        LoginSession.progress = 20
    }
}
