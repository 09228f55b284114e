package com.weltelor.x.dating.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Keep stops shrinking from renaming these fields. Parcelize parcels only the constructor
 * properties, so a field added in the class body would not survive a Parcel round trip. -1 and
 * null mean unset.
 */
@Keep
@Parcelize
data class DatingBody(var channelName: String? = null,// 频道号
                      var sourceID: Long = -1,// 来源 ID
                      var sourceType: Int = -1,// 来源类型，见 DATING_SOURCE_TYPE_*
                      var datingStart: Date? = null,// 计划开始时间，我们的标准时间
                      var datingEnd: Date? = null,// 计划结束时间，我们的标准时间
                      var realDatingStart: Date? = null,// 实际开始时间，我们的标准时间
                      var realDatingEnd: Date? = null,// 实际结束时间，我们的标准时间
                      var users: MutableList<Long>? = null,// 用户 id 数组
                      var status: Int = -1,// 当前状态
                      var owner: Long? = null // 约会拥有者
) : Parcelable {

    companion object {
        // 创建方式
        const val DATING_SOURCE_TYPE_CREATEDBY_USER = 1// 用户选择 1v1 视频
        const val DATING_SOURCE_TYPE_CREATEDBY_MATCHMAKER = 2// 碰碰“&”，也就是匹配中
        const val DATING_SOURCE_TYPE_CREATEDBY_RECOMMED_QIANXIAN = 3// 理论通过某个被牵和朋友间的历史聊天记录来计算芝麻钻和推荐牵线
        const val DATING_SOURCE_TYPE_CREATEDBY_PICK_QIANXIAN = 4//每次来访挑选一个现在与之聊过的浅友作为目标

        // 约会流程信息
        const val STEP_INIT = 0// 基础状态，无具体含义
        /**
         * Steps run in flow order, 1 through 6.
         */
        const val STEP_FIRST = 1// 第一阶段，从约会生成到反馈期结束前
        const val STEP_SECOND = 2// 第二阶段，从约会反馈期截止到开始视频前
        const val STEP_DATING_TO_START = 3// 即将开始约会，源于时间的情况
        const val STEP_READY_TO_VIDEO_CALL = 4// 到达随机开启视频约会的时间，此时即将开启约会
        const val STEP_VIDEO_CALLING = 5// 视频约会中
        const val STEP_VIDEO_CALL_COMPLETED = 6// 结束视频约会，进行评论

        // 约会的状态
        // 物料准备
        const val STATUS_NORMAL = 0// 一切正常

        // 反馈期
        const val STATUS_OWNER_CANCEL = 1// 点击取消牵线
        const val STATUS_OWNER_REJECT = 2// 点击不想见
        const val STATUS_OWNER_TIME_INVALID = 3// 时间不满意
        const val STATUS_OWNER_ACCIDENT_EXIT = 4// 反馈期其他事情
        const val STATUS_OWNER_ABSENCE = 5// 反馈同意见面,被牵和没反馈被动见面（只有被牵和一条消息也算）
        /**
         * Codes 6 to 10 mirror owner codes 1 to 5 for the other side, offset by 5. Codes 11/12,
         * 15/16 and 19/20 are owner/other pairs too.
         */
        const val STATUS_OTHER_CANCEL = 6// 被牵和点击取消牵线
        const val STATUS_OTHER_REJECT = 7// 被牵和不想见
        const val STATUS_OTHER_TIME_INVALID = 8// 被牵和时间不满意
        const val STATUS_OTHER_ACCIDENT_EXIT = 9// 被牵和有其他具体的事情
        const val STATUS_OTHER_ABSENCE = 10// 反馈期被牵和同意见面，牵线者没反馈被动见面（只有被牵和一条消息也算）
        const val STATUS_OWNER_TIMEOUT = 11// 牵线者超时未反馈
        const val STATUS_OTHER_TIMEOUT = 12// 被牵者超时未反馈
        const val STATUS_DATING_COMPLETED_TO_COMPLETED = 13//视频结束
        const val STATUS_EVALUATION_COMPLETED = 14//评价
        const val STATUS_OWNER_REVOKE = 15 // 牵线者撤销
        const val STATUS_OTHER_REVOKE = 16 // 被牵者撤销
        const val STATUS_ALL_ABSENCE = 17 // 双方点击同意见面
        const val STATUS_ALL_EXIT = 18 // 双方都不见面
        const val STATUS_OWNER_EXIT = 19 // 牵线者退出
        const val STATUS_OTHER_EXIT = 20 // 被牵线者退出

        // 将 step * 100 + status 形式的整数拆分为 [step, status]
        fun splitStepStatus(value: Int): IntArray {
            // 2130 gives [21, 30] and 905 gives [9, 5]. Input is not range-checked, so 2575 gives
            // [25, 75].
            val step = value / 100
            val status = value % 100
            return intArrayOf(step, status)
        }
    }
}
