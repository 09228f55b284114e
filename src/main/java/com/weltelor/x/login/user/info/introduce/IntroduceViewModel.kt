/*
 * Drives the three-part self-introduction step: it holds the user being edited, the title,
 * explanation and tip text for each part, and checks the text before it is sent. `user` must be
 * set before `submitIntroduce` or `openTagIntroduce` runs. `submitIntroduce` puts the trimmed
 * description into the user's info and sends the user to the server. On success it marks the
 * current user as registered in the app and opens the ID card verification screen. On failure it
 * shows a network error.
 */
package com.weltelor.x.login.user.info.introduce

import android.annotation.SuppressLint
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.user.info.introduce.simple.TagIntroduceAct
import com.weltelor.x.login.user.verity.idcard.register.RegisterIdCardVerityAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.animation.App
import java.util.ArrayList
import java.util.regex.Pattern

class IntroduceViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    lateinit var user: User

    val traitItem = Triple(
            "自我介绍（1/3）", App.me.getString(R.string.introduce_item_explain_trait), App.me.getString(R.string.introduce_item_tip_trait)
    )
    val everydayItem = Triple(
            "自我介绍（2/3）", App.me.getString(R.string.introduce_item_explain_everyday), App.me.getString(R.string.introduce_item_tip_everyday)
    )
    val partnerItem = Triple(
            "自我介绍（3/3）", App.me.getString(R.string.introduce_item_explain_partner), App.me.getString(R.string.introduce_item_tip_partner)
    )

    var step = 0
    var from: String? = null

    @SuppressLint("CheckResult")
    fun submitIntroduce() {
        val info = UserUtils.getUserInfo(user)
        // Trims the description before it is stored; a null description stays null.
        info.description = description?.trim()
        UserRepository.updateUserRemote(user)
                .doOnSubscribe {
                    showLoading()
                }
                .compose(AccountRepository.userSaveTransformer(false))
                .subscribe({ _: User? ->
                    IntroduceConfig.getRegisterInAppFlag().set(true)

                    hideLoading()
                    startActivityAndFinishSelf(RegisterIdCardVerityAct.createIntent(App.me))
                }, {
                    showNetError()
                    hideLoading()
                })

    }

    fun openTagIntroduce() {
        startActivityAndFinishSelf(TagIntroduceAct.Launcher.buildIntent(App.me, user))
    }

    //检查是否有连续重复字符或汉字比例过低
    fun isSpam(str: String): Boolean {
        var spamFlag = false
        // Matches a word character followed by repeats of itself, so "aaaaa" gives a group of
        // length 5 and counts as spam. Java's `\w` only matches ASCII letters, digits and
        // underscore, so repeated Chinese characters never match here.
        val spamPattern = Pattern.compile("(\\w)\\1*")
        val spamMatcher = spamPattern.matcher(str)
        while (!spamFlag && spamMatcher.find()) {
            if (spamMatcher.group().length >= 5) {
                spamFlag = true
            }
        }

        return spamFlag || hasFewChineseChars(str)
    }

    //检查汉字个数
    private fun hasFewChineseChars(s: String): Boolean {
        val chineseChars = ArrayList<String>()
        val p = "[\u4e00-\u9fa5]"
        val pattern = Pattern.compile(p)
        val matcher = pattern.matcher(s)

        while (matcher.find()) {
            chineseChars.add(matcher.group())
        }

        // "ab汉字" has 2 of 4 characters Chinese, a ratio of 0.5, so it is not flagged. An empty
        // string gives 0/0 = NaN, which is not less than 0.35, so it is not flagged either.
        return chineseChars.size.coerceAtLeast(0).toFloat() / s.length < 0.35
    }

    var description: String? = ""
}
