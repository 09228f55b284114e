/*
 * Income step of the onboarding. It shows a single wheel of income range labels, preselects the
 * stored range and, on Next, saves the current row as an Income before opening the position page
 * built by NewInputAct. Progress is 55 here.
 */
package com.weltelor.x.login.new_

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.Income
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.AddressData
import com.weltelor.x.view.PickerDialogs

class SelectIncomeAct : BaseActivity() {
    private lateinit var pickerView: OptionsPickerView<String>
    lateinit var user: User

    companion object {
        fun start(act: BaseActivity) {
            val intent = Intent(act, SelectIncomeAct::class.java)
            act.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing session user sends the user back to WelcomeAct and stops onCreate.
        user = LoginSession.user ?: return WelcomeAct.start(this).also { finish() }
        setContentView(R.layout.layout_select)
        setActionBarTitle("")

        val title = findViewById<TextView>(R.id.tv_title)
        title.text = "你的年收入是？"
        initIncomePicker(this, UserUtils.incomeInfoOf(user).income) {
            UserUtils.incomeInfoOf(user).income = it
        }

        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        LoginSession.animateProgress(progressBar, 55)

        findViewById<TextView>(R.id.tv_next).setOnClickListener{
            // Fires IncomeListener with the current row, so the income is written even without
            // scrolling.
            pickerView.returnData()
            // Income is followed by the position page.
            startActivity(NewInputAct.createPositionIntent(this))
            overridePendingTransition(0,0)
            EventTracker.sendModuleClick("p_landingpage_profile_view", "e_landingpage_profile_next_button", mapOf("ad_profile_item_id" to 3))
        }
    }

    private fun initIncomePicker(ctx: Context,
                                 income: Income?,
                                 history: (income: Income) -> Unit) {
        // Labels are the values of getRangeLabels(), and IncomeListener reads that map's keys by
        // the same index.
        val incomeLabels = AddressData.getRangeLabels().values.toList()

        pickerView = PickerDialogs.buildDecoratedOptionsPicker(
            ctx,
            incomeLabels,
            null,
            null,
            IncomeListener(history),
            null,
            this.findViewById<FrameLayout>(R.id.wheel_container))
        if (income != null) {
            // A stored income is found by its upper bound `to`; if `to` is null, no row is
            // preselected.
            income.to?.let { pickerView.setSelectOptions(AddressData.getRangeIndex(it)) }
        }
        if (income == null) {
            // With no stored income, the wheel defaults to row 1, the second label.
            pickerView.setSelectOptions(1)
        }
        pickerView.show()
    }

    override fun onResume() {
        super.onResume()
        // Restores this step's progress value when the user comes back from the position page.
        LoginSession.progress = 55
    }
}
