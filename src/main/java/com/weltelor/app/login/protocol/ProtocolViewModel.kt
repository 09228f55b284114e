package com.weltelor.app.login.protocol

import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel

/**
 * The agreement that [ProtocolAct] shows: its [title], which is also the key of its text in
 * [contents].
 */
class ProtocolViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {

    companion object {
        const val USER_AGREEMENT_TITLE = "用户协议"
        const val PRIVACY_POLICY_TITLE = "隐私政策"
        const val DIGEST_TITLE = "摘要"
    }

    var title: String = ""

    val contents: Map<String, String> = mapOf(
        USER_AGREEMENT_TITLE to ProtocolText.userPolicy,
        PRIVACY_POLICY_TITLE to ProtocolText.privacyPolicy,
        DIGEST_TITLE to ProtocolText.digest,
        ProtocolText.sdkDocTitle to ProtocolText.sdkPrivacyNotice
    )
}
