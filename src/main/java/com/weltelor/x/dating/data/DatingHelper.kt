package com.weltelor.x.dating.data

import android.app.Activity

import com.weltelor.x.dating.ui.DatingInvalidAct
import com.weltelor.x.dating.ui.DatingSuccessAct
import com.weltelor.x.dating.ui.DatingToStartAct
import com.weltelor.x.dating.ui.DatingUpdateAct
import com.weltelor.x.repository.AccountRepository

/**
 * Maps a dating's encoded status and its ownership to a DatingStatus, and picks the screen from
 * it.
 */
object DatingHelper {
    // 得到当前dating的状态
    @JvmStatic
    fun getDatingStatus(dating: Dating): DatingStatus {
        // Throws if dating.dating is null. Index 0 of the split result is the status and index 1
        // the substatus.
        return DatingBody.splitHourMinute(dating.dating!!.status).run {
            val status = get(0)
            val substatus = get(1)

            // 成功、视频、进行中的状态与归属无关，命中时不必查询归属
            when {
                // 成功
                status == 6 && substatus == 0 -> return DatingStatus.Completed
                // 视频专用
                status == 4 && substatus == 0 -> return DatingStatus.ReadyToVideoCall
                status == 5 && substatus == 0 -> return DatingStatus.VideoCalling
                // 进行中
                status == 3 && substatus == 0 -> return DatingStatus.WaitingToStart
            }

            // Ownership is read only after the owner-independent states above have returned.
            val ownedByMe = isOwner(dating)

            // Status 1 or 2 with substatus 0 is a confirmation step, and ownership decides which
            // side acts. The remaining rows check substatus alone, whatever the status.
            when {
                // 待确认
                status == 1 && substatus == 0 && ownedByMe -> DatingStatus.FirstWaitingToConfirm
                status == 2 && substatus == 0 && !ownedByMe -> DatingStatus.SecondWaitingToConfirm
                status == 1 && substatus == 0 && !ownedByMe -> DatingStatus.FirstToConfirm
                status == 2 && substatus == 0 && ownedByMe -> DatingStatus.SecondToConfirm
                // 取消
                substatus == 1 && ownedByMe || substatus == 6 && !ownedByMe -> DatingStatus.CancelByMe
                substatus == 1 && !ownedByMe || substatus == 6 && ownedByMe -> DatingStatus.CancelByOther
                // Reject
                substatus == 2 && ownedByMe || substatus == 7 && !ownedByMe -> DatingStatus.RejectByMe
                substatus == 2 && !ownedByMe || substatus == 7 && ownedByMe -> DatingStatus.RejectByOther
                // 无效
                substatus == 3 && ownedByMe || substatus == 8 && !ownedByMe -> DatingStatus.TimeInvalidByMe
                substatus == 3 && !ownedByMe || substatus == 8 && ownedByMe -> DatingStatus.TimeInvalidByOther
                // 17 and 18 apply to both sides, so ownership is ignored.
                substatus == 17 -> DatingStatus.AbsenceByAll
                substatus == 18 -> DatingStatus.AccidentExitByAll
                // 失联
                substatus == 5 && ownedByMe || substatus == 10 && !ownedByMe -> DatingStatus.AbsenceByMe
                substatus == 5 && !ownedByMe || substatus == 10 && ownedByMe -> DatingStatus.AbsenceByOther
                // 意外中止
                substatus == 4 && ownedByMe || substatus == 9 && !ownedByMe -> DatingStatus.AccidentExitByMe
                substatus == 4 && !ownedByMe || substatus == 9 && ownedByMe -> DatingStatus.AccidentExitByOther
                // 超时
                substatus == 11 && ownedByMe || substatus == 12 && !ownedByMe -> DatingStatus.TimeoutByMe
                substatus == 11 && !ownedByMe || substatus == 12 && ownedByMe -> DatingStatus.TimeoutByOther
                // 撤回邀约
                substatus == 15 && ownedByMe || substatus == 16 && !ownedByMe -> DatingStatus.RevokeByMe
                substatus == 15 && !ownedByMe || substatus == 16 && ownedByMe -> DatingStatus.RevokeByOther
                // 退出
                substatus == 19 && ownedByMe || substatus == 20 && !ownedByMe -> DatingStatus.ExitByMe
                substatus == 19 && !ownedByMe || substatus == 20 && ownedByMe -> DatingStatus.ExitByOther
                else -> DatingStatus.UnKnown
            }
        }
    }

    @JvmStatic
    fun isOwner(dating: Dating): Boolean {
        val owner = dating.dating?.owner
        val userId = AccountRepository.getUserId()
        // A missing owner never matches, so that dating counts as the other side's.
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
            // Exits, accidental or not, open the same screen as Completed.
            DatingStatus.AccidentExitByMe,
            DatingStatus.AccidentExitByOther,
            DatingStatus.ExitByMe,
            DatingStatus.ExitByOther,
            DatingStatus.AccidentExitByAll -> {
                DatingSuccessAct.start(activity, dating)
            }
            // 其余为失效的状态
            else -> {
                // Every status not listed above, including UnKnown, opens the invalid screen.
                DatingInvalidAct.start(activity, dating, false)
            }
        }
    }

    @JvmStatic
    fun isOngoing(dating: Dating): Boolean {
        val status = getDatingStatus(dating)

        // True for the confirmation, waiting and video states. Every other status, including
        // UnKnown, gives false.
        return status == DatingStatus.FirstToConfirm
                || status == DatingStatus.SecondToConfirm
                || status == DatingStatus.FirstWaitingToConfirm
                || status == DatingStatus.SecondWaitingToConfirm
                || status == DatingStatus.WaitingToStart
                || status == DatingStatus.ReadyToVideoCall
                || status == DatingStatus.VideoCalling
    }
}
