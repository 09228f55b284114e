/*
 * Shows a profile's required fields (nickname, height, income, position, school, education,
 * hometown, residence, house and car) as clickable rows and lets each be edited. bindInfo stores
 * the Info and fills every row through private setters that format values for display. Tapping a
 * row opens either a picker dialog, whose callback updates the row and then reports the new value
 * to the ModifyListener, or a single-line input Activity for result. For those Activities, the
 * host must pass the returned text back through updateNike, updateSchool or setPositionNotify.
 */
package com.weltelor.x.login.user.info.necessary

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.weltelor.x.R
import com.weltelor.x.db.user.Car
import com.weltelor.x.db.user.House
import com.weltelor.x.db.user.Income
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.util.CarFormatter
import com.weltelor.x.db.user.util.HouseFormatter
import com.weltelor.x.db.user.util.IncomeFormatter
import com.weltelor.x.db.user.util.InfoRules
import com.weltelor.x.db.user.util.LocationFormatter
import com.weltelor.x.input.TextInputVM
import com.weltelor.x.input.singleline.SingleLineInputAct
import com.weltelor.x.view.BaseInfoItemView
import com.weltelor.x.view.PickerDialogs
import kotlinx.android.synthetic.main.necessary_info_act.view.*

class NecessaryInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    // Request codes passed to startActivityForResult, so the host Activity can tell in
    // onActivityResult which text field came back; 2 is unused.
    companion object {
        const val REQUEST_EDIT_POSITION = 0
        const val REQUEST_EDIT_NIKE = 1
        const val REQUEAT_EDIT_SCHOOL = 3
    }

    interface ModifyListener {
        fun onNikeModified(nike: String)
        fun onHeightModified(height: Int)
        fun onPositionModified(job: String)
        fun onIncomeModified(income: Income)
        fun onSchoolModified(school: String?)
        fun onEducationModified(eduLevel: Int)
        fun onHometownModified(hometown: String)
        fun onResidenceModified(residence: String)
        fun onHouseModified(house: House)
        fun onCarModified(car: Car)
    }

    // Last Info given to bindInfo; it supplies the initial values for the pickers and inputs and
    // is read by InfoRules.needsSchool, but edits never write back into it.
    private var info: Info? = null
    // Must be assigned before bindInfo and before any edit, since setEducation can call
    // updateSchool, which calls onSchoolModified; an unset listener throws
    // UninitializedPropertyAccessException.
    lateinit var modify: ModifyListener

    init {
        LayoutInflater.from(context).inflate(R.layout.necessary_info_act, this, true)

        necessaryNike.setOnClickListener { editNike() }
        necessaryHeight.setOnClickListener { editHeight() }
        necessaryIncome.setOnClickListener { editIncome() }
        necessaryPosition.setOnClickListener { editPosition() }
        necessaryEdu.setOnClickListener { editEducation() }
        necessaryResidence.setOnClickListener { editResidence() }
        necessarySchool.setOnClickListener { editSchool() }
        necessaryHometown.setOnClickListener { editHometown() }
        necessaryHouse.setOnClickListener { editHouse() }
        necessaryCar.setOnClickListener { editCar() }
    }

    // info is stored first because setEducation reads the field, not its argument, to decide
    // whether the school row is shown.
    fun bindInfo(info: Info?) {
        this.info = info
        setNike(info?.name)
        setHeight(info?.height)
        setIncome(info?.wealth?.income)
        setPosition(info?.job?.position)
        setSchool(info?.education?.school)
        setEducation(info?.education?.level)
        setHometown(info?.life?.homeTown)
        setResidence(info?.life?.residence)
        setHouse(info?.wealth?.house)
        setCar(info?.wealth?.car)
    }

    private fun setNike(name: String?) {
        necessaryNike.setContent(name)
    }

    // A null height leaves the row's previous text in place instead of clearing it; 175 is shown
    // as "175cm". setIncome behaves the same way for a null income.
    private fun setHeight(height: Int?) {
        height?.let {
            necessaryHeight.setContent("${height}cm")
        }
    }

    private fun setIncome(income: Income?) {
        income?.let {
            necessaryIncome.setContent(IncomeFormatter.incomeText(income))
        }
    }

    private fun setPosition(position: String?) {
        necessaryPosition.setContent(position)
    }

    private fun setSchool(school: String?) {
        necessarySchool.setContent(school)
    }

    // When the stored info does not need a school, the school is cleared through
    // updateSchool(null), so the listener hears onSchoolModified(null), and the row is hidden.
    private fun setEducation(level: Int?) {
        necessaryEdu.setContent(LocationFormatter.educationText(level))
        if (InfoRules.needsSchool(info)) {
            necessarySchool.visibility = View.VISIBLE
        } else {
            updateSchool(null)
            necessarySchool.visibility = View.GONE
        }
    }

    private fun setHometown(hometown: String?) {
        necessaryHometown.setContent(LocationFormatter.hometownText(hometown))
    }

    private fun setResidence(residence: String?) {
        necessaryResidence.setContent(LocationFormatter.residenceText(residence))
    }

    private fun setHouse(house: House?) {
        necessaryHouse.setContent(HouseFormatter.houseText(house))
    }

    private fun setCar(car: Car?) {
        // The formatter's placeholder text becomes null, so setContent gets no value.
        var text = CarFormatter.carText(car)
        // the "please select" placeholder means no car has been chosen
        if ("请选择".equals(text)) text = null
        necessaryCar.setContent(text)
    }

    // The display always changes, but the listener is told only for a non-null position.
    fun setPositionNotify(position: String?) {
        necessaryPosition.setContent(position)
        position?.let {
            modify.onPositionModified(position)
        }
    }

    // The context cast fails with ClassCastException unless the view lives in an Activity;
    // editSchool and editPosition depend on the same cast. The result comes back to the host
    // Activity under REQUEST_EDIT_NIKE.
    private fun editNike() {
        (context as Activity).startActivityForResult(
                SingleLineInputAct.createNicknameIntent(context, TextInputVM.SingleLineInputModel.nikeInputType(), info?.name),
                REQUEST_EDIT_NIKE)
    }

    fun updateNike(nike: String) {
        setNike(nike)
        modify.onNikeModified(nike)
    }

    // Public so the host can apply a school returned under REQUEAT_EDIT_SCHOOL; it also runs from
    // setEducation with null.
    fun updateSchool(school: String?) {
        setSchool(school)
        modify.onSchoolModified(school)
    }

    private fun editHeight() {
        PickerDialogs.showHeightPicker(context, info?.height) { height ->
            setHeight(height)
            modify.onHeightModified(height)
        }
    }

    private fun editSchool() {
        (context as Activity).startActivityForResult(
                SingleLineInputAct.createSchoolIntent(context, TextInputVM.SingleLineInputModel.schoolInputType(), info?.education?.school),
                REQUEAT_EDIT_SCHOOL)
    }

    private fun editPosition() {
        (context as Activity).startActivityForResult(
                SingleLineInputAct.createPositionIntent(context, TextInputVM.SingleLineInputModel.positionInputType(), info?.job?.position),
                REQUEST_EDIT_POSITION)
    }

    private fun editIncome() {
        PickerDialogs.showIncomePicker(context, info?.wealth?.income) { income ->
            setIncome(income)
            modify.onIncomeModified(income)
        }
    }

    private fun editEducation() {
        // With no stored level the picker starts at 4. The listener hears the new level before
        // setEducation runs, so a hidden school is reported as cleared after the education change.
        PickerDialogs.showEducationPicker(context, info?.education?.level?: 4) { eduLevel  ->
            modify.onEducationModified(eduLevel)
            setEducation(eduLevel)
        }
    }

    private fun editResidence() {
        // Residence and hometown use the same address picker and differ only in the title resource
        // and which life field seeds it.
        PickerDialogs.showAddressPicker(context, R.string.edit_profile_recedence, info?.life?.residence) { pick ->
            setResidence(pick)
            modify.onResidenceModified(pick)
        }
    }

    private fun editHometown() {
        PickerDialogs.showAddressPicker(context, R.string.edit_profile_hometown, info?.life?.homeTown) { pick ->
            setHometown(pick)
            modify.onHometownModified(pick)
        }
    }

    private fun editHouse() {
        PickerDialogs.showHousePicker(context, info?.wealth?.house) { house ->
            setHouse(house)
            modify.onHouseModified(house)
        }
    }

    private fun editCar() {
        PickerDialogs.showCarPicker(context, info?.wealth?.car) { car ->
            setCar(car)
            modify.onCarModified(car)
        }
    }
}
