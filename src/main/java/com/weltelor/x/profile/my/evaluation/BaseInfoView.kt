/*
 * Shows a user's income, house, car, company, position, education level, school and hometown as
 * rows, and lets each row be changed. bindInfo stores the profile and an optional audit result,
 * then fills every row. Tapping a row opens either a picker dialog or a single-line input screen.
 * Picker results are shown at once and passed to evaluationModify, while the public update methods
 * take a new company, position or school from outside. evaluationModify must be assigned before
 * bindInfo, and bindInfo must run before any row is tapped, since both fields are lateinit.
 */
package com.weltelor.x.profile.my.evaluation

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.weltelor.app.R
import com.weltelor.x.utils.image.combineNames
import com.weltelor.x.utils.image.toEducationLabel
import com.weltelor.x.db.user.Car
import com.weltelor.x.db.user.House
import com.weltelor.x.db.user.Income
import com.weltelor.x.db.user.profile.describeCar
import com.weltelor.x.db.user.profile.describeHouse
import com.weltelor.x.db.user.profile.formatIncomeRange
import com.weltelor.x.db.user.profile.isCollegeEducated
import com.weltelor.x.input.TextInputVM
import com.weltelor.x.input.singleline.SingleLineInputAct
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.isCompanyRejected
import com.weltelor.x.network.api.body.isPositionRejected
import com.weltelor.x.network.api.body.isSchoolRejected
import com.weltelor.x.view.BaseInfoItemView
import com.weltelor.x.view.PickerDialogs

class BaseInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Receives the values the user changes here; nothing in this view writes to info, so this
     * receiver is the only place the edits go.
     */
    interface EvaluationModifier {
        fun setIncome(income: Income)

        fun setHouse(house: House)

        fun setCar(car: Car)

        fun setCompany(company: String)

        fun setPosition(position: String)

        fun setSchool(school: String?)

        fun setEducationLevel(level: Int)

        fun setHometown(hometown: String)
    }

    lateinit var evaluationModify: EvaluationModifier
    lateinit var info: com.weltelor.x.db.user.Info
    /**
     * Audit result whose company, position and school reject flags mark rows as rejected; it may
     * be null, in which case the ?. writes in the update methods do nothing.
     */
    private var auditResp: AuditResp? = null

    /**
     * Each row's click goes to one handler, and every handler reads info, so a tap before bindInfo
     * throws UninitializedPropertyAccessException.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.edit_profile_evaluation, this, true)
        findViewById<BaseInfoItemView>(R.id.evaluationIncome).setOnClickListener { pickIncome() }
        findViewById<BaseInfoItemView>(R.id.evaluationHouse).setOnClickListener { pickHouse() }
        findViewById<BaseInfoItemView>(R.id.evaluationCar).setOnClickListener { pickCar() }
        findViewById<BaseInfoItemView>(R.id.evaluationCompany).setOnClickListener { editCompany() }
        findViewById<BaseInfoItemView>(R.id.evaluationPosition).setOnClickListener { editPosition() }
        findViewById<BaseInfoItemView>(R.id.evaluationSchool).setOnClickListener { editSchool() }
        findViewById<BaseInfoItemView>(R.id.evaluationEdu).setOnClickListener { pickEducation() }
        findViewById<BaseInfoItemView>(R.id.basicHometown).setOnClickListener { pickHometown() }
    }

    /**
     * showEducationLevel runs before showSchool and itself calls updateSchool, which calls
     * evaluationModify.setSchool, so binding also reports a school value. For a non-college
     * profile with school "X", updateSchool(null) clears schoolReject and reports null, and the
     * later showSchool then sets "X" without the rejected mark on the hidden row.
     */
    fun bindInfo(info: com.weltelor.x.db.user.Info, auditResp: AuditResp? = null) {
        this.info = info
        this.auditResp = auditResp
        showIncome(info.wealth?.income)
        showHouse(info.wealth?.house)
        showCar(info.wealth?.car)
        showCompany(info.job?.industry, auditResp.isCompanyRejected())
        showPosition(info.job?.position, auditResp.isPositionRejected())
        showEducationLevel(info.education?.level)
        showSchool(info.education?.school, auditResp.isSchoolRejected())
        showHometown(info.life?.homeTown)
    }

    private fun showIncome(income: Income?) {
        findViewById<BaseInfoItemView>(R.id.evaluationIncome).setContent(
            income.formatIncomeRange()
        )
    }

    private fun showHouse(house: House?) {
        val text = house.describeHouse()
        findViewById<BaseInfoItemView>(R.id.evaluationHouse).setContent(
            text, null, true
        )
    }

    private fun showCar(car: Car?) {
        val text = car.describeCar().let {
            // the "please select" placeholder means no car was chosen
            if ("\u8bf7\u9009\u62e9" == it) {
                null
            } else {
                it
            }
        }
        findViewById<BaseInfoItemView>(R.id.evaluationCar).setContent(
            text, null, true
        )
    }

    private fun showCompany(company: String?, isRejected: Boolean) {
        findViewById<BaseInfoItemView>(R.id.evaluationCompany).setContent(
            company, isRejected, true
        )
    }

    private fun showPosition(position: String?, isRejected: Boolean) {
        findViewById<BaseInfoItemView>(R.id.evaluationPosition).setContent(
            position, isRejected
        )
    }

    private fun showSchool(school: String?, isRejected: Boolean) {
        findViewById<BaseInfoItemView>(R.id.evaluationSchool).setContent(
            school, isRejected, true
        )
    }

    /**
     * The school row's visibility follows info.isCollegeEducated from the bound profile, while
     * level only drives the label text; hiding the row also clears the school through
     * updateSchool(null).
     */
    private fun showEducationLevel(level: Int?) {
        if (info.isCollegeEducated) {
            updateSchool(info.education?.school)
            findViewById<BaseInfoItemView>(R.id.evaluationSchool).visibility = View.VISIBLE
        } else {
            updateSchool(null)
            findViewById<BaseInfoItemView>(R.id.evaluationSchool).visibility = View.GONE
        }
        findViewById<BaseInfoItemView>(R.id.evaluationEdu).setContent(
            level.toEducationLabel()
        )
    }

    /**
     * A school different from the bound one clears schoolReject, so the row loses its rejected
     * mark, while the same school keeps it. Null is passed on to setSchool unchanged.
     */
    fun updateSchool(school: String?) {
        if (info.education?.school != school) {
            auditResp?.schoolReject = false
        }
        showSchool(school, auditResp.isSchoolRejected())
        evaluationModify.setSchool(school)
    }

    /**
     * Example: with bound position "A" and positionReject true, updatePosition("B") clears the
     * flag and shows "B" unmarked, while updatePosition("A") keeps the mark. A null position is
     * shown but not reported to evaluationModify.
     */
    fun updatePosition(position: String?) {
        if (info.job?.position != position) {
            auditResp?.positionReject = false
        }
        showPosition(position, auditResp.isPositionRejected())
        position?.let { evaluationModify.setPosition(it) }
    }

    /**
     * Follows the same rule as updatePosition, comparing against job.industry; a null company is
     * shown but not reported.
     */
    fun updateCompany(company: String?) {
        if (info.job?.industry != company) {
            auditResp?.companyReject = false
        }
        showCompany(company, auditResp.isCompanyRejected())
        company?.let { evaluationModify.setCompany(it) }
    }

    private fun showHometown(hometown: String?) {
        findViewById<BaseInfoItemView>(R.id.basicHometown).setContent(
            hometown.combineNames(), null, true
        )
    }

    /**
     * The starting value comes from the bound profile, which is not changed here, so reopening the
     * picker passes the bound income, not an earlier pick; the chosen value is shown and then
     * reported.
     */
    private fun pickIncome() {
        PickerDialogs.showIncomePicker(context, info.wealth?.income) {
            showIncome(it)
            evaluationModify.setIncome(it)
        }
    }

    private fun pickHouse() {
        PickerDialogs.showHousePicker(context, info.wealth?.house) {
            showHouse(it)
            evaluationModify.setHouse(it)
        }
    }

    private fun pickCar() {
        PickerDialogs.showCarPicker(context, info.wealth?.car) {
            showCar(it)
            evaluationModify.setCar(it)
        }
    }

    /**
     * The cast requires an Activity context, else ClassCastException is thrown. Request codes 0, 1
     * and 2 tell company, position and school edits apart in the Activity's onActivityResult. The
     * bound value, reject flag and reason go into the intent.
     */
    private fun editCompany() {
        (context as Activity).startActivityForResult(
            SingleLineInputAct.createCompanyIntent(
                context,
                TextInputVM.SingleLineInputModel.TYPE_COMPANY,
                info.job?.industry,
                auditResp.isCompanyRejected(),
                auditResp?.companyRejectReason,
            ),
            0
        )
    }

    private fun editPosition() {
        (context as Activity).startActivityForResult(
            SingleLineInputAct.createPositionIntent(
                context,
                TextInputVM.SingleLineInputModel.TYPE_POSITION,
                info.job?.position,
                auditResp.isPositionRejected(),
                auditResp?.posRejectReason
            ),
            1
        )
    }

    private fun editSchool() {
        (context as Activity).startActivityForResult(
            SingleLineInputAct.createSchoolIntent(
                context,
                TextInputVM.SingleLineInputModel.TYPE_SCHOOL,
                info.education?.school,
                auditResp.isSchoolRejected(),
                auditResp?.schoolRejectReason
            ),
            2
        )
    }

    /**
     * The modifier is told first, then the education label and the school row are refreshed
     * through showEducationLevel.
     */
    private fun pickEducation() {
        PickerDialogs.showEducationPicker(context, info.education?.level) {
            evaluationModify.setEducationLevel(it)
            showEducationLevel(it)
        }
    }

    /**
     * The picked hometown is shown through combineNames and then reported to the modifier
     * unchanged.
     */
    private fun pickHometown() {
        PickerDialogs.showAddressPicker(
            context, R.string.edit_profile_hometown, info.life?.homeTown
        ) {
            showHometown(it)
            evaluationModify.setHometown(it)
        }
    }
}
