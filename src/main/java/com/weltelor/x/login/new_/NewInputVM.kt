/*
 * Holds the state of a single-line text input page: the page settings in model, the User being
 * edited and the current text. As the text changes, updateSuggestions filters an AddressData list
 * chosen by associateType and publishes the matches through suggestionsLiveData. On submit, the
 * trimmed text is checked against model.minLength and written into the user's job, info or
 * education record, chosen by model.type. model and user are lateinit, so both must be set before
 * any method that reads them runs.
 */
package com.weltelor.x.login.new_

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserDataHelper
import com.weltelor.x.input.singleline.IndustryAdapter
import com.weltelor.app.utils.AddressData

// 新的SingleLineInput页面ViewModel
class NewInputVM(xvm: SharedViewModel) : BaseViewModel(xvm) {

    lateinit var model: SingleLineInputModel

    lateinit var user: User

    /**
     * 当前text
     */
    var inputText: String? = null

    /**
     * 联想输入
     */
    val suggestions: ArrayList<Any> = arrayListOf()
    /**
     * This is always set to the same suggestions list, so observers see that list's current
     * contents rather than a copy.
     */
    val suggestionsLiveData: MutableLiveData<List<Any>> = MutableLiveData()

    fun isAssociating(): Boolean {
        // Any associateType other than 0 counts as associating, even a value that
        // updateSuggestions has no branch for.
        return model.associateType != 0
    }

    fun updateSuggestions(text: String?) {
        // The list is cleared first, so null or empty text publishes an empty list. For example,
        // typing "1" with associateType 1 keeps only the age options whose text contains "1".
        suggestions.clear()
        if (!text.isNullOrEmpty()) {
            when (model.associateType) {
                1 -> {
                    AddressData.getAgeOptions().filter { str -> str.contains(text) }.forEach { result ->
                        suggestions.add(IndustryAdapter.Model(result))
                    }
                }
                2 -> {
                    AddressData.getHeightOptions().filter { str -> str.contains(text) }.forEach { result ->
                        suggestions.add(IndustryAdapter.Model(result))
                    }
                }
            }
        }
        // This runs even when nothing matched or when associateType has no branch, so observers
        // get an update after every call.
        suggestionsLiveData.value = suggestions
    }

    fun clearSuggestions() {
        suggestions.clear()
        suggestionsLiveData.value = suggestions
    }

    /**
     * @param checkLength 是否检测长度
     */
    fun submit(checkLength: Boolean = true): Boolean {
        // With checkLength false, short or empty text still passes and is stored.
        if (checkLength && isTooShort()) {
            showMessage("字数不能少于${model.minLength}")
            return false
        }
        val type = model.type
        // The trimmed text is what gets stored, and it stays null if no text was entered.
        val text = inputText?.trim()
        // Only the three REGISTER_ types write to user. Any other type returns true without
        // changing user.
        if (type == SingleLineInputModel.REGISTER_TYPE_POSITION) {
            // 职位
            UserDataHelper.getJob(user).position = text
        } else if (type == SingleLineInputModel.REGISTER_TYPE_NIKE) {
            // 昵称
            UserDataHelper.getInfo(user).name = text
        } else if (type == SingleLineInputModel.REGISTER_TYPE_SCHOOL) {
            // 学校
            UserDataHelper.getEducation(user).school = text
        }
        return true
    }

    private fun isTooShort() : Boolean {
        // Null text counts as length 0, so it passes only when minLength is 0 or less. For
        // example, "  ab " gives length 2.
        val length = inputText?.trim()?.length ?: 0
        return length < model.minLength
    }

    fun getTypeCode(): Int {
        // Maps the TYPE_ constants to codes: nickname 2, school 4, company and position both 6,
        // and introduction 8. Anything else gives 0, including every REGISTER_ type.
        return if (model.typeIsNike()) {
            2
        } else if (model.typeIsSchool()) {
            4
        } else if (model.typeIsCompany()) {
            6
        } else if (model.typeIsPosition()) {
            6
        } else if (model.typeIsIntroduce()) {
            8
        } else {
            0
        }
    }

    @Keep
    @kotlinx.android.parcel.Parcelize
    data class SingleLineInputModel(
        var prepare: String? = null,
        var type: Int,
        var minLength: Int,
        var maxLength: Int,
        var title: String? = null,
        var hint: String? = null,
        var inputTitle: String? = null,
        var tip: String? = null,
        var associateType: Int = 0,
        var pageType: Int = 0
    ) : Parcelable {
        /**
         * The constants have private setters, so other code can only read them. The TYPE_ values 0
         * to 4 and the REGISTER_ values 5 to 9 do not overlap.
         */
        companion object {
            val TYPE_NIKE = 0
            var TYPE_COMPANY = 1
                private set
            var TYPE_POSITION = 2
                private set
            var TYPE_SCHOOL = 3
                private set
            var TYPE_INTRODUCE = 4
                private set

            var REGISTER_TYPE_NIKE = 5
                private set
            var REGISTER_TYPE_COMPANY = 6
                private set
            var REGISTER_TYPE_POSITION = 7
                private set
            var REGISTER_TYPE_SCHOOL = 8
                private set
            var REGISTER_TYPE_INTRODUCE = 9
                private set

            /** The type of the registration's school page, which suggests schools as they are typed. */
            @JvmStatic
            val ASSOCIATE_TYPE_SCHOOL: Int
                get() = REGISTER_TYPE_SCHOOL

            /** The type of the registration's position page. */
            @JvmStatic
            fun positionType() = REGISTER_TYPE_POSITION

            /** The type of the registration's nickname page. */
            @JvmStatic
            fun nikeType() = REGISTER_TYPE_NIKE
        }

        /**
         * Each typeIs check compares only against the TYPE_ constants, so a model built with a
         * REGISTER_ type returns false from all of them.
         */
        fun typeIsNike(): Boolean {
            return type == TYPE_NIKE
        }

        fun typeIsCompany(): Boolean {
            return type == TYPE_COMPANY
        }

        fun typeIsPosition(): Boolean {
            return type == TYPE_POSITION
        }

        fun typeIsSchool(): Boolean {
            return type == TYPE_SCHOOL
        }

        fun typeIsIntroduce(): Boolean {
            return type == TYPE_INTRODUCE
        }

    }

}
