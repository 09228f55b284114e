/*
 * Holds the string keys that name app events, one compile-time constant per event, each valued as
 * its own name in upper snake case.
 */
package com.weltelor.app.utils

/**
 * Values are const, so they are inlined wherever they are read; changing one changes the key in
 * every place that reads it.
 */
object EventNames {
    const val dismissVerityDialog = "DISMISS_VERITY_DIALOG"

    const val veritySuccessByFace = "VERITY_SUCCESS_BY_FACE"

    const val updateApp = "UPDATE_APP"

    const val modifyResidence = "MODIFY_RESIDENCE"

    const val eventNameRefreshRecommend = "EVENT_NAME_REFRESH_RECOMMEND"

    const val reportSuccess = "REPORT_SUCCESS"

    const val eventNameFrontBack = "EVENT_NAME_FRONT_BACK"

    const val eventNameUserLogout = "EVENT_NAME_USER_LOGOUT"

    const val userStatusChange = "USER_STATUS_CHANGE"

    const val postRelationResult = "POST_RELATION_RESULT"

    const val refreshPullWiresButton = "REFRESH_PULL_WIRES_BUTTON"

    const val updateWarningViewText = "UPDATE_WARNING_VIEW_TEXT"

    const val eventAddPost = "EVENT_ADD_POST"

    const val eventDeletePost = "EVENT_DELETE_POST"

    const val eventUpdatePost = "EVENT_UPDATE_POST"

    const val eventUploadPost = "EVENT_UPLOAD_POST"

    const val refreshUserStatus = "REFRESH_USER_STATUS"

    const val eventRefreshFeed = "EVENT_REFRESH_FEED"

    const val eventNameSendSameUserMsgSuccess = "EVENT_NAME_SEND_SAME_USER_MSG_SUCCESS"

    const val eventNameSendNoteMsgSuccess = "EVENT_NAME_SEND_NOTE_MSG_SUCCESS"

    const val eventNameRecoverSingleBuySeeStatus = "EVENT_NAME_RECOVER_SINGLE_BUY_SEE_STATUS"

    const val eventNameWebShare = "EVENT_NAME_WEB_SHARE"

    const val eventNameWebStarMsg = "EVENT_NAME_WEB_STAR_MSG"

    const val eventNameWechatLoginSuccess = "EVENT_NAME_WECHAT_LOGIN_SUCCESS"

    const val eventNameWechatLoginFail = "EVENT_NAME_WECHAT_LOGIN_FAIL"
}
