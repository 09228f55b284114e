/*
 * Backs a single-line text input screen. A SingleLineInputModel supplies the starting text,
 * minimum length, type and suggestion source, and content holds the current text.
 * refreshSubmitState and refreshUnsavedChanges publish boolean flags. updateSuggestions filters a
 * fixed option list into suggestionResults, and onConfirm closes the activity through finishAct.
 * Text is returned under InputExtras.EXTRA_CONTENT only when it meets minLength and differs from
 * the starting text.
 */
package com.weltelor.x.input

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.input.singleline.IndustryAdapter
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.AddressData
import kotlinx.android.parcel.Parcelize

class TextInputVM(xvm: SharedViewModel) : BaseViewModel(xvm) {
    /**
     * Must be set before shouldAssociate, updateSuggestions, onConfirm or getTypeCode run, since
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var model: SingleLineInputModel //页面数据
    var isAssociateSkipped = false
    /**
     * Current text; null counts as length 0 in the minimum-length check and differs from any
     * non-null starting text.
     */
    var content: String? = null
    val submitState = MutableLiveData<Boolean>()
    val unsavedChanges = MutableLiveData<Boolean>()

    val suggestions = ArrayList<Any>()
    val suggestionResults = MutableLiveData<List<Any>>()

    /**
     * Example: associateType 1 with isAssociateSkipped false gives true; associateType 0, or any
     * type once skipped, gives false.
     */
    fun shouldAssociate() = if (isAssociateSkipped) {
        false
    } else {
        model.associateType != 0
    }

    /**
     * Sets suggestionResults with value, so this must run on the main thread; a null or empty
     * prefix publishes an empty list.
     */
    fun updateSuggestions(prefix: String?) {
        suggestions.clear()
        if (!prefix.isNullOrEmpty()) {
            // associateType 1 reads AddressData.heightOptions, 2 reads AddressData.ageOptions, and
            // any other value matches nothing.
            val data = when {
                model.associateType == 1 -> AddressData.heightOptions
                model.associateType == 2 -> AddressData.ageOptions
                else -> arrayListOf<String>()
            }
            // Matches by substring, so an option containing the prefix anywhere is kept, not only
            // one starting with it.
            data.filter {
                it.contains(prefix)
            }.forEach {
                suggestions.add(IndustryAdapter.Model(it))
            }
        }
        suggestionResults.value = suggestions
    }

    fun clearSuggestions() {
        suggestions.clear()
        suggestionResults.value = suggestions
    }

    val occupations: ArrayList<String> = arrayListOf(
            "自由职业者",
            "个体户",
            "金融",
            "销售人员",
            "建筑工程师",
            "工人",
            "厨师",
            "学生",
            "公务员",
            "司机",
            "工程师",
            "打工",
            "电商人员",
            "餐饮人员",
            "技术员",
            "互联网运营",
            "设计师",
            "项目经理",
            "普工",
            "医生",
            "装修人员",
            "IT人员",
            "国企员工",
            "创业者",
            "程序员"
    )
    val alternateOccupations = arrayListOf(
            "自由职业者",
            "学生",
            "护士",
            "销售人员",
            "文职人员",
            "个体户",
            "教师",
            "会计",
            "金融",
            "行政",
            "客服",
            "餐饮人员",
            "财务人员",
            "美容美甲师",
            "化妆师",
            "服装",
            "人事",
            "普通职员",
            "前台",
            "打工",
            "主播",
            "电商人员",
            "服务员",
            "互联网运营",
            "医生"
    )

    /**
     * The length check runs first, so too-short text is reported even when unchanged. Example:
     * minLength 2 and content " a " trims to "a", length 1, so the message shows and the screen
     * stays open.
     */
    fun onConfirm() {
        when {
            isTooShort() -> showMessage("字数不能少于${model.minLength}")
            hasChanged() -> {
                val res = Intent()
                // The returned text is trimmed, while hasChanged compares the untrimmed text.
                res.putExtra(InputExtras.EXTRA_CONTENT, content?.trim())
                finishAct(Activity.RESULT_OK, res)
            }
            else -> finishAct()
        }
    }


    /**
     * Uses postValue, so it may be called off the main thread; observers see the value later and
     * only the last posted value if several arrive together.
     */
    fun refreshSubmitState() {
        if (isValid()) {
            submitState.postValue(true)
        } else {
            submitState.postValue(false)
        }
    }

    fun refreshUnsavedChanges() {
        if (hasChanged()) {
            unsavedChanges.postValue(true)
        } else {
            unsavedChanges.postValue(false)
        }
    }

    /**
     * Plain equality: null starting text with null content counts as unchanged, and "abc" against
     * "abc " counts as changed.
     */
    private fun hasChanged(): Boolean = model.prepare != content

    /**
     * Elvis binds tighter than <, so null content becomes length 0 before the comparison.
     */
    private fun isTooShort(): Boolean = content?.trim()?.length ?: 0 < model.minLength

    /**
     * Checks run in order and the first match wins; company and position both give 6. Example:
     * type 7 matches typeIsPosition and gives 6, while type 5 matches none and gives 0.
     */
    fun getTypeCode(): Int {
        return when {
            model.typeIsNike() -> 2
            model.typeIsSchool() -> 4
            model.typeIsCompany() -> 6
            model.typeIsPosition() -> 6
            model.typeIsIntroduce() -> 8
            else -> 0
        }
    }

    fun isValid(): Boolean {
        return true
    }

    @Keep
    @Parcelize
    data class SingleLineInputModel(
            var prepare: String? = null,
            var type: Int,
            var minLength: Int,
            var maxLength: Int,
            var title: String? = null,
            var hint: String? = null,
            var fakeTipTitle: String? = null,
            var inputTitle: String? = null,
            var registerTipTitle: String? = null,
            var associateType: Int = 0,
            var isMale: Boolean = UserUtils.isMaleUser(UserRepository.currentUser)
    ) : Parcelable {
        companion object {
            val TYPE_NIKE = 0
            var TYPE_COMPANY = 1
            var TYPE_POSITION = 2
            var TYPE_SCHOOL = 3
            var TYPE_INTRODUCE = 4

            var REGISTER_TYPE_NIKE = 5
            var REGISTER_TYPE_COMPANY = 6
            var REGISTER_TYPE_POSITION = 7
            var REGISTER_TYPE_SCHOOL = 8
            var REGISTER_TYPE_INTRODUCE = 9

            // The type codes by field: the registration screens edit the REGISTER_ types, the
            // profile editors the plain ones.

            @JvmStatic
            fun nameType() = REGISTER_TYPE_NIKE

            /**
             * nameType, nikeType and nicknameRegisterCode all return REGISTER_TYPE_NIKE (5), while
             * nikeInputType returns TYPE_NIKE (0).
             */
            @JvmStatic
            fun nikeType() = REGISTER_TYPE_NIKE

            @JvmStatic
            fun positionType() = REGISTER_TYPE_POSITION

            @JvmStatic
            fun schoolType() = REGISTER_TYPE_SCHOOL

            @JvmStatic
            fun nicknameRegisterCode() = REGISTER_TYPE_NIKE

            @JvmStatic
            fun companyRegisterCode() = REGISTER_TYPE_COMPANY

            @JvmStatic
            fun positionRegisterCode() = REGISTER_TYPE_POSITION

            @JvmStatic
            fun schoolRegisterCode() = REGISTER_TYPE_SCHOOL

            @JvmStatic
            fun nikeInputType() = TYPE_NIKE

            @JvmStatic
            fun positionInputType() = TYPE_POSITION

            @JvmStatic
            fun schoolInputType() = TYPE_SCHOOL

            /**
             * Property twin of positionInputType(); both give TYPE_POSITION (2), unlike
             * positionType(), which gives 7.
             */
            val positionInputType: Int
                get() = TYPE_POSITION

            val schoolInputType: Int
                get() = TYPE_SCHOOL
        }

        fun typeIsNike() = type == TYPE_NIKE
        fun typeIsCompany() = type == TYPE_COMPANY
        /**
         * The only check that also accepts its REGISTER_ counterpart; typeIsSchool, for example,
         * is false for type 8.
         */
        fun typeIsPosition() = type == TYPE_POSITION || type == REGISTER_TYPE_POSITION
        fun typeIsSchool() = type == TYPE_SCHOOL
        fun typeIsIntroduce() = type == TYPE_INTRODUCE


        override fun describeContents() = 0

    }
}
