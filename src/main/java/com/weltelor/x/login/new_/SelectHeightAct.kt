/*
 * Asks for the user's height as a step of the profile flow and, like the age step, requires
 * LoginSession.user. It shows a wheel of heights from 140 to 210 cm and stores the picked value in
 * the user's info through HeightSelectListener. Next flushes the wheel, goes to SelectHomeAct or
 * SelectResidenceAct depending on LoginSession.flag, and logs a click with item id 2. Progress
 * animates to 30 on create and is reset to 30 on resume.
 */
package com.weltelor.x.login.new_

import androidx.collection.arrayMapOf
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.view.PickerDialogs

class SelectHeightAct : BaseActivity() {

    lateinit var user: User
    private lateinit var pickerView: OptionsPickerView<String>

    companion object Launcher {
        fun launch(act: BaseActivity) {
            act.startActivity(Intent(act, SelectHeightAct::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (LoginSession.user == null) {
            // 未登录
            WelcomeAct.start(this)
            finish()
            return
        }
        this.user = LoginSession.user!!

        setContentView(com.weltelor.app.R.layout.layout_select)
        this.setActionBarTitle("")

        findViewById<TextView>(com.weltelor.app.R.id.tv_title).text = "你的身高是？"

        initHeightPicker(this, user.info?.height) {
            UserUtils.requireInfo(user).height = it
        }

        LoginSession.animateProgress(findViewById<ProgressBar>(com.weltelor.app.R.id.progress_bar), 30)

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Flushes the wheel's selection through HeightSelectListener into the user info before
            // leaving.
            pickerView.returnData()
            if (LoginSession.flag) {
                SelectHomeAct.start(this)
            } else {
                SelectResidenceAct.start(this)
            }
            overridePendingTransition(0, 0)

            EventTracker.sendModuleClick(
                "p_landingpage_profile_view",
                "e_landingpage_profile_next_button", arrayMapOf(Pair("ad_profile_item_id", 2))
            )
        }
    }

    private fun initHeightPicker(context: Context, currHeight: Int?, function: (Int) -> Unit) {
        val sourceMap = mutableMapOf<Int, String>()
        var index = 0
        // Keys are wheel positions, so position 0 is "140cm" and position 70 is "210cm".
        for(i in 140..210) {
            sourceMap[index] = "${i}cm"
            index += 1
        }

        // mutableMapOf keeps insertion order, so the values list lines up with the keys
        // HeightSelectListener looks up.
        pickerView = PickerDialogs.buildDecoratedOptionsPicker(
            context,
            sourceMap.values.toList(),
            null,
            null,
            HeightSelectListener(sourceMap, function),
            null,
            findViewById<FrameLayout>(R.id.wheel_container)
        )
        // 未设置身高时默认选中 165cm
        var selectedIndex = 25
        if (currHeight != null) {
            // A stored height maps back to its wheel position by subtracting the first value, e.g.
            // 170 cm gives index 30.
            selectedIndex = currHeight - 140
        }
        pickerView.setSelectOptions(selectedIndex)
        pickerView.show()
    }

    override fun onResume() {
        super.onResume()
        // Keeps the shared step value at 30 when returning from a later step.
        LoginSession.progress = 30
    }
}
