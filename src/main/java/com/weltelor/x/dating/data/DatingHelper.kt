/*
 * Turns a dating record into a single DatingStatus and uses that status to choose a screen.
 * getDatingStatus splits the record's status code with DatingBody.splitStepStatus into a step and
 * a substatus. For states that depend on which side the user is on, it then asks isOwner, which
 * compares the record's owner with the signed-in user id from AccountRepository. open and
 * isOngoing both start from getDatingStatus, so they share its rules and its failures.
 */
package com.weltelor.x.dating.data

import android.app.Activity

import com.weltelor.x.dating.ui.DatingInvalidAct
import com.weltelor.x.dating.ui.DatingSuccessAct
import com.weltelor.x.dating.ui.DatingToStartAct
import com.weltelor.x.dating.ui.DatingUpdateAct
import com.weltelor.x.repository.AccountRepository

object DatingHelper {
    // 得到当前dating的状态
    @JvmStatic
    fun getDatingStatus(dating: Dating): DatingStatus {
        // The inner dating must be non-null or the !! throws a NullPointerException. The split
        // result must hold at least two entries: the first is read as the step and the second as
        // the substatus.
        return DatingBody.splitStepStatus(dating.dating!!.status).run {
            val status = get(0)
            val substatus = get(1)

            // 成功、视频、进行中的状态与归属无关，命中时不必查询归属
            when {
                // 成功
                status == DatingBody.STEP_VIDEO_CALL_COMPLETED && substatus == DatingBody.STATUS_NORMAL -> return DatingStatus.Completed
                // 视频专用
                status == DatingBody.STEP_READY_TO_VIDEO_CALL && substatus == DatingBody.STATUS_NORMAL -> return DatingStatus.ReadyToVideoCall
                status == DatingBody.STEP_VIDEO_CALLING && substatus == DatingBody.STATUS_NORMAL -> return DatingStatus.VideoCalling
                // 进行中
                status == DatingBody.STEP_DATING_TO_START && substatus == DatingBody.STATUS_NORMAL -> return DatingStatus.WaitingToStart
            }

            // ownedByMe is false when the owner is missing or differs from the current user, so a
            // record with no owner is always read from the non-owner's side.
            val ownedByMe = isOwner(dating)

            // Branches are tried top to bottom and the first match wins. At STEP_FIRST the owner
            // gets FirstWaitingToConfirm and the other side FirstToConfirm; at STEP_SECOND these
            // roles swap.
            when {
                // 待确认
                status == DatingBody.STEP_FIRST && substatus == DatingBody.STATUS_NORMAL && ownedByMe -> DatingStatus.FirstWaitingToConfirm
                status == DatingBody.STEP_SECOND && substatus == DatingBody.STATUS_NORMAL && !ownedByMe -> DatingStatus.SecondWaitingToConfirm
                status == DatingBody.STEP_FIRST && substatus == DatingBody.STATUS_NORMAL && !ownedByMe -> DatingStatus.FirstToConfirm
                status == DatingBody.STEP_SECOND && substatus == DatingBody.STATUS_NORMAL && ownedByMe -> DatingStatus.SecondToConfirm
                // 取消
                substatus == DatingBody.STATUS_OWNER_CANCEL && ownedByMe || substatus == DatingBody.STATUS_OTHER_CANCEL && !ownedByMe -> DatingStatus.CancelByMe
                // The OWNER_ or OTHER_ prefix says which side a substatus belongs to, and
                // ownedByMe turns that into Me or Other. For example, STATUS_OTHER_CANCEL gives
                // CancelByMe to the non-owner but CancelByOther to the owner.
                substatus == DatingBody.STATUS_OWNER_CANCEL && !ownedByMe || substatus == DatingBody.STATUS_OTHER_CANCEL && ownedByMe -> DatingStatus.CancelByOther
                // Reject
                substatus == DatingBody.STATUS_OWNER_REJECT && ownedByMe || substatus == DatingBody.STATUS_OTHER_REJECT && !ownedByMe -> DatingStatus.RejectByMe
                substatus == DatingBody.STATUS_OWNER_REJECT && !ownedByMe || substatus == DatingBody.STATUS_OTHER_REJECT && ownedByMe -> DatingStatus.RejectByOther
                // 无效
                substatus == DatingBody.STATUS_OWNER_TIME_INVALID && ownedByMe || substatus == DatingBody.STATUS_OTHER_TIME_INVALID && !ownedByMe -> DatingStatus.TimeInvalidByMe
                substatus == DatingBody.STATUS_OWNER_TIME_INVALID && !ownedByMe || substatus == DatingBody.STATUS_OTHER_TIME_INVALID && ownedByMe -> DatingStatus.TimeInvalidByOther
                // These two apply to both sides, so ownership is ignored.
                substatus == DatingBody.STATUS_ALL_ABSENCE -> DatingStatus.AbsenceByAll
                substatus == DatingBody.STATUS_ALL_EXIT -> DatingStatus.AccidentExitByAll
                // 失联
                substatus == DatingBody.STATUS_OWNER_ABSENCE && ownedByMe || substatus == DatingBody.STATUS_OTHER_ABSENCE && !ownedByMe -> DatingStatus.AbsenceByMe
                substatus == DatingBody.STATUS_OWNER_ABSENCE && !ownedByMe || substatus == DatingBody.STATUS_OTHER_ABSENCE && ownedByMe -> DatingStatus.AbsenceByOther
                // 意外中止
                substatus == DatingBody.STATUS_OWNER_ACCIDENT_EXIT && ownedByMe || substatus == DatingBody.STATUS_OTHER_ACCIDENT_EXIT && !ownedByMe -> DatingStatus.AccidentExitByMe
                substatus == DatingBody.STATUS_OWNER_ACCIDENT_EXIT && !ownedByMe || substatus == DatingBody.STATUS_OTHER_ACCIDENT_EXIT && ownedByMe -> DatingStatus.AccidentExitByOther
                // 超时
                substatus == DatingBody.STATUS_OWNER_TIMEOUT && ownedByMe || substatus == DatingBody.STATUS_OTHER_TIMEOUT && !ownedByMe -> DatingStatus.TimeoutByMe
                substatus == DatingBody.STATUS_OWNER_TIMEOUT && !ownedByMe || substatus == DatingBody.STATUS_OTHER_TIMEOUT && ownedByMe -> DatingStatus.TimeoutByOther
                // 撤回邀约
                substatus == DatingBody.STATUS_OWNER_REVOKE && ownedByMe || substatus == DatingBody.STATUS_OTHER_REVOKE && !ownedByMe -> DatingStatus.RevokeByMe
                substatus == DatingBody.STATUS_OWNER_REVOKE && !ownedByMe || substatus == DatingBody.STATUS_OTHER_REVOKE && ownedByMe -> DatingStatus.RevokeByOther
                // 退出
                substatus == DatingBody.STATUS_OWNER_EXIT && ownedByMe || substatus == DatingBody.STATUS_OTHER_EXIT && !ownedByMe -> DatingStatus.ExitByMe
                // Any combination that matches no branch, such as an unrecognised substatus, falls
                // to UnKnown, which open sends to the invalid screen.
                substatus == DatingBody.STATUS_OWNER_EXIT && !ownedByMe || substatus == DatingBody.STATUS_OTHER_EXIT && ownedByMe -> DatingStatus.ExitByOther
                else -> DatingStatus.UnKnown
            }
        }
    }

    /**
     * Tells whether the signed-in user is the record's owner; getDatingStatus uses this to pick
     * the Me or Other form of side-specific states.
     */
    @JvmStatic
    fun isOwner(dating: Dating): Boolean {
        val owner = dating.dating?.owner
        val userId = AccountRepository.getUserId()
        // Because of the null check, a missing owner never matches, even if getUserId also returns
        // null.
        return owner != null && owner == userId
    }

    /**
     * dating的status和owner作为路由入口
     */
    @JvmStatic
    fun open(activity: Activity, dating: Dating) {
        when (getDatingStatus(dating)) {
            DatingStatus.FirstWaitingToConfirm,
            DatingStatus.SecondWaitingToConfirm,
            DatingStatus.FirstToConfirm,
            DatingStatus.SecondToConfirm -> {
                DatingUpdateAct.start(activity, dating)
            }
            DatingStatus.WaitingToStart,
            DatingStatus.ReadyToVideoCall,
            DatingStatus.VideoCalling -> {
                DatingToStartAct.open(activity, dating)
            }
            DatingStatus.Completed -> {
                DatingSuccessAct.start(activity, dating)
            }
            // Exit outcomes, from either side or both, reuse the same screen as Completed, while
            // AbsenceByAll falls through to the invalid branch.
            DatingStatus.AccidentExitByMe,
            DatingStatus.AccidentExitByOther,
            DatingStatus.ExitByMe,
            DatingStatus.ExitByOther,
            DatingStatus.AccidentExitByAll -> {
                DatingSuccessAct.start(activity, dating)
            }
            // 其余为失效的状态
            else -> {
                // Every cancel, reject, time-invalid, absence, timeout and revoke status ends up
                // here, and so does UnKnown.
                DatingInvalidAct.start(activity, dating, false)
            }
        }
    }

    @JvmStatic
    fun isOngoing(dating: Dating): Boolean {
        // True for exactly the seven statuses that open sends to DatingUpdateAct or
        // DatingToStartAct; Completed, the exits and every failure state give false.
        val status = getDatingStatus(dating)

        return status == DatingStatus.FirstToConfirm
                || status == DatingStatus.SecondToConfirm
                || status == DatingStatus.FirstWaitingToConfirm
                || status == DatingStatus.SecondWaitingToConfirm
                || status == DatingStatus.WaitingToStart
                || status == DatingStatus.ReadyToVideoCall
                || status == DatingStatus.VideoCalling
    }
}
