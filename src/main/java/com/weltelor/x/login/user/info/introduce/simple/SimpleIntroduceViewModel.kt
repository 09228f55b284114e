/*
 * Builds a user's self-introduction text from chosen tags and uploads it. updateTags fills either
 * the self or the ideal-type tag list, chosen by tagType, and sets whether submitting is allowed.
 * submitIntroduce then sorts the self tags into two sentences, adds an ideal-type sentence, writes
 * the result into the user's description and sends the user to the server. On success the flow
 * either closes the settings screen or moves registration on to ID card verification.
 */
package com.weltelor.x.login.user.info.introduce.simple

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.user.info.introduce.IntroduceConfig
import com.weltelor.x.login.user.verity.idcard.register.RegisterIdCardVerityAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.AddressData
import com.garvolia.common.android.animation.App

class SimpleIntroduceViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    /**
     * Must be set before submitIntroduce runs, since its sex picks the ideal-type wording and its
     * info receives the description.
     */
    lateinit var user: User

    /**
     * Picks the success path: true saves the user locally and closes the screen, false goes on
     * with registration.
     */
    var fromSettings: Boolean = false

    // 记录打开的是什么Tag 0自己，1理想型
    var tagType: Int = 0

    var selfTags: ArrayList<String> = arrayListOf()
    var idealTags: ArrayList<String> = arrayListOf()

    var note: String? = ""

    val submitEnabled = MutableLiveData<Boolean>()
    val progressState = MutableLiveData<Boolean>()

    @SuppressLint("CheckResult")
    fun submitIntroduce() {
        var descText = ""

        // 提取标签
        var jobTag = ""
        var hobbyTag = ""
        var idealSelf = ""

        // A tag found in options from both pairs goes into both sentences, and a tag found in
        // neither is left out of the text.
        selfTags.forEach { tag ->
            if (AddressData.getIncomeOptions().contains(tag) || AddressData.getEducationOptions().contains(tag)) {
                jobTag += tag + "，"
            }
            if (AddressData.getJobOptions().contains(tag) || AddressData.getHouseOptions().contains(tag)) {
                hobbyTag += tag + "，"
            }
        }

        idealTags.forEach { tag ->
            idealSelf += tag + "，"
        }

        if (jobTag.isNotEmpty()) {
            // The substring drops the last "，", so tags A and B give "我是一个A，B的人。" followed by a
            // blank line.
            descText += ("我是一个" + jobTag).let {
                it.substring(0, it.length - 1) + "的人。\n\n"
            }
        }

        if (hobbyTag.isNotEmpty()) {
            descText += ("平时喜欢" + hobbyTag).let {
                it.substring(0, it.length - 1) + "。\n\n"
            }
        }

        // The ideal-type sentence is always added, even with no ideal tags. With an empty list,
        // the substring drops the "：" instead, giving "我的理想型男生是。" for a woman.
        descText += if (UserUtils.isFemale(user)) {
            ("我的理想型男生是：" + idealSelf).let {
                it.substring(0, it.length - 1) + "。"
            }
        } else {
            ("我的理想型女生是：" + idealSelf).let {
                it.substring(0, it.length - 1) + "。"
            }
        }

        // 处理一下末尾字符，防止末尾有换行符

        val userInfo = UserUtils.getUserInfo(user)
        userInfo.description = descText.trim()

        // On failure the user sees a network error and loading is hidden, and the screen stays
        // open.
        UserRepository.updateUserRemote(user)
            .doOnSubscribe { showLoading() }
            .compose(AccountRepository.userSaveTransformer(false))
            .subscribe({ updatedUser ->
                showMessage("提交成功")

                if (fromSettings) {
                    UserRepository.insertUser(updatedUser)
                    AuditRepo.setDefaultAudit()
                    finishAct()
                } else {
                    IntroduceConfig.getRegisterInAppFlag().set(true)
                    hideLoading()
                    startActivity(RegisterIdCardVerityAct.createIntent(App.me))
                }
            }) { throwable ->
                showNetError()
                hideLoading()
            }
    }

    /**
     * Keeps the caller's list itself rather than a copy. Only the list for the current tagType is
     * replaced, and the button state follows that list alone.
     */
    fun updateTags(list: ArrayList<String>) {
        if (tagType == 0) {
            selfTags = list
        } else {
            idealTags = list
        }

        // 当前标签至少3个才能启用按钮
        submitEnabled.value = list.size >= 3
    }

}
