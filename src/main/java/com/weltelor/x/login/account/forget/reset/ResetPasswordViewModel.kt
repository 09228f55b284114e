/*
 * Holds reset-page state: the flag that decides what follows a successful password set, and a
 * warning at exactly 16 characters.
 */
package com.weltelor.x.login.account.forget.reset

import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel

class ResetPasswordViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {
    /** 密码最大长度 */
    var maxLength = 16

    /** 为 true 时密码设置成功后直接关闭页面，否则继续用新密码登录 */
    var isLoggedIn = true

    fun validateInput(text: String?) {
        if (text?.length == maxLength) showMessage("最大字数为16字")
    }
}
