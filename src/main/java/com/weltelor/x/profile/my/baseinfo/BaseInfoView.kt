/*
 * Shows a profile's basic fields as rows of one inflated layout and lets the user change some of
 * them. bind stores an Info and an optional AuditResp and fills every row from them. Each tap
 * opens a picker or the nickname input screen, or only shows a toast for gender and birthday. A
 * picker's callback first redraws its row, then reports the new value through baseInfoModify. The
 * host must set baseInfoModify before any picker result or saveNickname call, and must pass the
 * nickname input result back through saveNickname.
 */
package com.weltelor.x.profile.my.baseinfo

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.input.TextInputVM
import com.weltelor.x.input.singleline.SingleLineInputAct
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.isNickNameRejected
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.AddressData
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.utils.image.resolveMaritalStatus
import com.weltelor.x.utils.image.resolveCityName
import com.weltelor.x.view.BaseInfoItemView
import com.weltelor.x.view.PickerDialogs
import kotlinx.android.synthetic.main.edit_profile_base_info.view.*
import java.util.Date

class BaseInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Lateinit with no default, so a picker callback or saveNickname that runs before the host
     * assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var baseInfoModify: BaseInfoModify

    /**
     * Snapshot from the last bind. Pickers take their starting values from it, and picking never
     * updates it, so reopening a picker starts again from the bound value.
     */
    private var info: Info? = null
    /**
     * Kept so that saveNickname can clear its nickNameReject flag in place.
     */
    private var auditResp: AuditResp? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.edit_profile_base_info,this,true)
        // Runs after inflation because the listeners attach to the inflated child rows.
        initView()
    }

    /**
     * Each call replaces both snapshots. A null info fills every row from null values.
     */
    fun bind(info: Info?, auditResp: AuditResp? = null) {
        this.info = info
        this.auditResp = auditResp
        applyNickname(info?.name, auditResp.isNickNameRejected())
        applyGender(info?.gender)
        applyBirthday(info?.birthDate)
        applyZodiacLabel(info?.zodiac)
        applyHeightText(info?.height)
        applyResidenceText(info?.life?.residence)
        applyMaritalText(info?.life?.maritalStatus)
    }

    private fun applyNickname(name: String?, isRejected: Boolean) {
        basicNike.setContent(name, isRejected)
    }

    fun applyGender(gender: String?) {
        basicGender.setContent(AddressData.lookupGenderLabel(gender))
        basicGender.applyGreyTextColor()
    }

    fun applyBirthday(birthday: Date?) {
        basicBirthday.setContent(UserUtils.formatBirthday(birthday))
        basicBirthday.applyGreyTextColor()
    }

    private fun applyZodiacLabel(zodiac: String?) {
        // Looks up the zodiac key in the map and shows the pair's second element. A null or
        // unknown key gives a null label.
        val label = AddressData.getZodiacSigns()[zodiac]?.second
        basicLibra.setContent(label)
    }

    private fun applyHeightText(height: Int?) {
        // The height, null included, goes straight into the string resource as its format
        // argument.
        basicHeight.setContent(context.getString(R.string.edit_profile_selected_height, height))
    }

    private fun applyResidenceText(residence: String?) {
        basicResidence.setContent(residence.resolveCityName())
    }

    private fun applyMaritalText(maritalStatus: String?) {
        val text = maritalStatus.resolveMaritalStatus()
        // The placeholder text is shown as an empty value
        val finalText = if ("请选择" == text) null else text
        basicMarital.setContent(finalText, showNeedDot = true)
    }

    private fun initView() {
        basicNike.setOnClickListener { editNickName() }
        // Gender and birthday open no editor here. Tapping them only shows a toast.
        basicGender.setOnClickListener { showGenderLocked() }
        basicBirthday.setOnClickListener { showBirthdayLocked() }
        basicHeight.setOnClickListener { pickHeight() }
        basicResidence.setOnClickListener { pickResidence() }
        basicMarital.setOnClickListener { pickMarital() }
        basicLibra.setOnClickListener { pickZodiac() }
    }

    /**
     * The context must be an Activity, or the cast throws; the result comes back under
     * EditBaseInfoAct.REQUEST_INPUT_CONTENT.
     */
    private fun editNickName() {
        (context as Activity).startActivityForResult(
            SingleLineInputAct.createNicknameIntent(
                context,
                TextInputVM.SingleLineInputModel.TYPE_NIKE,
                info?.name,
                auditResp.isNickNameRejected(),
                auditResp?.nameRejectReason
            ),
            EditBaseInfoAct.REQUEST_INPUT_CONTENT
        )
    }

    private fun showGenderLocked() {
        ToastUtil.showShortToast("性别无法修改")
    }

    private fun showBirthdayLocked() {
        ToastUtil.showShortToast("生日无法修改")
    }

    private fun pickHeight() {
        PickerDialogs.showHeightPicker(context, info?.height) { height ->
            applyHeightText(height)
            // The row is redrawn before the host hears of the change.
            baseInfoModify.onHeightChanged(height)
        }
    }

    /**
     * Called by the host with the text returned from the nickname input screen. The reject flag is
     * cleared only when the text differs from the bound name. For example, if "A" was rejected,
     * saving "A" keeps the rejected mark and saving "B" clears it. Because info is not updated,
     * every comparison is against the bound name.
     */
    fun saveNickname(nike: String) {
        if (info?.name != nike) {
            auditResp?.nickNameReject = false
        }
        applyNickname(nike, auditResp.isNickNameRejected())
        baseInfoModify.onNicknameChanged(nike)
    }

    private fun pickResidence() {
        val currentUser = UserRepository.getCurrentUser()
        // A nullable result. The check below treats null as permission to continue.
        val isResidenceChangeAllowed = UserUtils.isResidenceChangeAllowed(currentUser)
        // Only an explicit "not allowed" blocks the change; an unknown state lets it through
        if (isResidenceChangeAllowed == false) {
            ToastUtil.showLongToast("当前月已修改过工作居住地")
            return
        }

        // The context is cast to XAct, so hosting this view in any other context throws
        // ClassCastException. The address picker opens only from the dialog's callback.
        DialogHelper.showWorkAddressDialog(context as XAct) {
            val address = info?.life?.residence
            // Starts from the bound residence, not from a value picked earlier in this session.
            PickerDialogs.showAddressPicker(context, R.string.edit_profile_recedence, address) { selectedValue ->
                applyResidenceText(selectedValue)
                baseInfoModify.onResidenceChanged(selectedValue)
            }
        }
    }

    private fun pickMarital() {
        PickerDialogs.showMaritalPicker(context, info?.life?.maritalStatus) { selectedValue ->
            applyMaritalText(selectedValue)
            baseInfoModify.onMaritalChanged(selectedValue)
        }
    }

    private fun pickZodiac() {
        PickerDialogs.showZodiacPicker(context, info?.zodiac) { selectedValue ->
            applyZodiacLabel(selectedValue)
            baseInfoModify.onZodiacChanged(selectedValue)
        }
    }

    /**
     * Implemented by the host. Each method receives the raw value the user picked, after this view
     * has already updated its row.
     */
    interface BaseInfoModify {
        fun onNicknameChanged(nickname: String)
        fun onMaritalChanged(marital: String)
        fun onResidenceChanged(residence: String)
        fun onHeightChanged(height: Int)
        fun onZodiacChanged(zodiac: String)
    }
}
