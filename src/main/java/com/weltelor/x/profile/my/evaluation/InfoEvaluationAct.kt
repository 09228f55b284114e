/*
 * Hosts the profile evaluation editor and keeps its state in the view model. The info and audit
 * extras are stored on the view model before the view is built. Every edit made in BaseInfoView is
 * forwarded through the modifier to the view model. So the Save action submits the view model's
 * copy, not anything read back from the view. Text typed on the separate input screens comes back
 * through onActivityResult into the view.
 */
package com.weltelor.x.profile.my.evaluation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.Car
import com.weltelor.x.db.user.House
import com.weltelor.x.db.user.Income
import com.weltelor.x.db.user.Info
import com.weltelor.x.network.api.body.AuditResp

/**
 * The evaluation editor of one's own profile (income, house, car, company, position, education,
 * school, hometown): [BaseInfoView] edits a copy of the info through [InfoEvaluationViewModel],
 * whose submit hands back EXTRA_INFO and EXTRA_AUDIT.
 */
class InfoEvaluationAct : BaseActivity() {

    companion object {
        const val EXTRA_INFO = "EXTRA_INFO"
        const val EXTRA_AUDIT = "EXTRA_AUDIT"
        private const val MENU_SAVE = 1

        /**
         * The audit may be null, and it is then passed on as a null extra.
         */
        fun createIntent(context: Context, info: Info, audit: AuditResp?): Intent =
            Intent(context, InfoEvaluationAct::class.java).putExtra(EXTRA_INFO, info).putExtra(EXTRA_AUDIT, audit)
    }

    private lateinit var viewModel: InfoEvaluationViewModel
    private lateinit var baseInfoView: BaseInfoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = getViewModel(InfoEvaluationViewModel::class.java)
        // An intent without the info extra still opens, with an empty Info to fill in.
        viewModel.info = intent.getParcelableExtra(EXTRA_INFO) ?: Info()
        viewModel.audit = intent.getParcelableExtra(EXTRA_AUDIT)
        baseInfoView = BaseInfoView(this)
        // Each setter only forwards to the view model. The company input goes to setIndustry, so
        // that is where the company edit lands.
        baseInfoView.evaluationModify = object : BaseInfoView.EvaluationModifier {
            override fun setIncome(income: Income) = viewModel.setIncome(income)
            override fun setHouse(house: House) = viewModel.setHouse(house)
            override fun setCar(car: Car) = viewModel.setCar(car)
            override fun setCompany(company: String) = viewModel.setIndustry(company)
            override fun setPosition(position: String) = viewModel.setPosition(position)
            override fun setSchool(school: String?) = viewModel.setSchool(school)
            override fun setEducationLevel(level: Int) = viewModel.setEducationLevel(level)
            override fun setHometown(hometown: String) = viewModel.setHometown(hometown)
        }
        // Binding reads the view model's fields, so it must follow the two assignments above.
        baseInfoView.bindInfo(viewModel.info, viewModel.audit)
        setContentView(baseInfoView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The id given here is the one onOptionsItemSelected checks before calling submit.
        menu.add(0, MENU_SAVE, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_SAVE) {
            viewModel.submit()
            return true
        }
        // Any other item, such as the up arrow, keeps the default handling.
        return super.onOptionsItemSelected(item)
    }

    /** BaseInfoView starts the company (0), position (1) and school (2) inputs. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The input screen returns its text under INPUT_CONTENT.
        val content = data?.getStringExtra("INPUT_CONTENT")
        // A cancelled input, or one that comes back without text, leaves the field as it was.
        // Request codes other than 0 to 2 fall through the when and do nothing.
        if (resultCode != Activity.RESULT_OK || content == null) return
        when (requestCode) {
            0 -> baseInfoView.updateCompany(content)
            1 -> baseInfoView.updatePosition(content)
            2 -> baseInfoView.updateSchool(content)
        }
    }
}
