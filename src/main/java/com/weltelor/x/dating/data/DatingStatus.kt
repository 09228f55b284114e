/*
 * Lists the states a dating can take: confirmation steps, waiting to start, the video call, and
 * endings such as cancel, reject, absence, exit, timeout and revoke.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
enum class DatingStatus {
    UnKnown,  //未知状态
    FirstWaitingToConfirm,
    SecondWaitingToConfirm,
    FirstToConfirm,
    SecondToConfirm,
    WaitingToStart,
    Completed,
    ReadyToVideoCall,
    VideoCalling,
    //取消
    CancelByMe,
    CancelByOther,
    //被拒绝
    RejectByMe,
    RejectByOther,
    //缺席
    AbsenceByMe,
    AbsenceByOther,
    AbsenceByAll,
    //意外退出
    AccidentExitByMe,
    AccidentExitByOther,
    AccidentExitByAll,
    //主动退出
    ExitByMe,
    ExitByOther,
    //时间到期
    TimeoutByMe,
    TimeoutByOther,
    //时间无效
    TimeInvalidByMe,
    TimeInvalidByOther,
    //撤销
    RevokeByMe,
    RevokeByOther
}
