/*
 * Loads the party entry data and handles the user's tap on the entry, keeping the latest result in
 * partyInfo and pushing it to partyLiveData. handlePartyStatus acts on the cached partyInfo, so
 * loadPartyInfo or refreshPartyInfo must have delivered data first; while partyInfo is null, no
 * status branch runs. Status 1 enrolls, re-fetches the entry data and posts it to both LiveData.
 * Status 2 runs the entrance pre-check, then fetches room info and opens the group chat. Each
 * request reports failures through ErrorHandler2.handleDefault.
 */
package com.weltelor.x.main.recommends.maskedparty

import android.annotation.SuppressLint
import androidx.collection.arrayMapOf
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.masked_party.data.PartyBaseInfoResp
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.masked_party.ui.MaskGroupChatAct
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.TimeUtils2
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * 面具派对入口页VM
 */
class MaskedPartyViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    /**
     * Null until a fetch succeeds, then replaced by each fetch or enrollment result;
     * handlePartyStatus branches on its partyStatus.
     */
    var partyInfo: PartyBaseInfoResp? = null

    var firstEnter = true

    /**
     * 活动入口页数据
     */
    val partyLiveData = MutableLiveData<PartyBaseInfoResp>()

    /**
     * 报名成功后的活动数据
     */
    val roomLiveData = MutableLiveData<PartyBaseInfoResp>()

    /**
     * 活动报名以及进入聊天室
     */
    @SuppressLint("CheckResult")
    fun handlePartyStatus(act: BaseActivity) {
        // 埋点记录活动状态
        if (this.partyInfo?.partyStatus == 1) {
            EventTracker.sendModuleClick(
                "p_maskchat", "e_maskchat_apply"
            )
        }
        // Status 2 logs the enrollee count and a countdown in minutes.
        if (this.partyInfo?.partyStatus == 2) {
            // 单位:min
            val countDown =
                (TimeUtils2.getServerDate().time + 60 * 60 * 22 * 1000L - System.currentTimeMillis()) / 1000 / 60
            EventTracker.sendModuleClick(
                "p_maskchat",
                "e_maskchat_enter_chatroom",
                arrayMapOf(
                    "maskchat_chatroom_user_number" to (this.partyInfo?.enrollNum),
                    "maskchat_enter_countdown" to countDown
                )
            )
        }

        // Runs after the tracking calls, so a click is logged even when the user is sent to
        // verification and nothing else happens.
        if (checkVerityAndRedirect(act)) {
            return
        }

        if (this.partyInfo?.partyStatus == 1) {
            // Enrollment returns no body, so PartyInfoMapper fetches fresh entry data; postValue
            // lets the result be set from a non-main thread, because this chain applies no
            // scheduler transformer.
            MaskedPartyRepo.enrollParty()
                .flatMap(PartyInfoMapper)
                .subscribe({
                    showMessage("报名成功")
                    this.partyInfo = it
                    this.roomLiveData.postValue(it)
                    this.partyLiveData.postValue(it)
                }, SignUpErrorConsumer)
        }

        // The partyInfo read here is the value from before this call; the status 1 branch updates
        // it only later, when its response arrives.
        if (this.partyInfo?.partyStatus == 2) {
            MaskedPartyRepo.fetchEntrancePreCheck(this.partyInfo?.partyId ?: "")
                .flatMap { MaskedPartyRepo.fetchRoomInfo(this.partyInfo?.partyId) }
                .compose(RxUtils.ioMainTransformer())
                .subscribe({
                    // Passes the fetched room info and the party id to the chat screen.
                    MaskGroupChatAct.GroupChatLauncher.start(act, it, this.partyInfo?.partyId ?: "")
                }, EnterRoomErrorConsumer)
        }
    }

    /**
     * 加载活动入口页数据
     */
    @SuppressLint("CheckResult")
    fun loadPartyInfo() {
        // Same request as refreshPartyInfo; only the error consumer differs.
        MaskedPartyRepo.fetchPartyInfo()
            .subscribe({ next ->
                this.partyInfo = next
                this.partyLiveData.postValue(next)
            }, ReloadErrorConsumer)
    }

    /**
     * 重新加载活动入口页数据
     */
    @SuppressLint("CheckResult")
    fun refreshPartyInfo() {
        MaskedPartyRepo.fetchPartyInfo()
            .subscribe({ next ->
                this.partyInfo = next
                this.partyLiveData.postValue(next)
            }, RefreshErrorConsumer)
    }

    /**
     * 报名请求完成后重新拉取入口页数据
     */
    private object PartyInfoMapper : Function<NoBodyEntity, Observable<PartyBaseInfoResp>> {
        /**
         * Ignores the enrollment response and returns a new entry-data request.
         */
        override fun apply(t: NoBodyEntity): Observable<PartyBaseInfoResp> =
            MaskedPartyRepo.fetchPartyInfo()
    }

    /**
     * 加入聊天失败
     */
    private object EnterRoomErrorConsumer : Consumer<Throwable> {
        /**
         * Each of the four error consumers delegates to ErrorHandler2.handleDefault.
         */
        override fun accept(t: Throwable) {
            ErrorHandler2.handleDefault(t)
        }
    }

    /**
     * 报名失败
     */
    private object SignUpErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ErrorHandler2.handleDefault(t)
        }
    }

    /**
     * 重新加载错误回调
     */
    private object RefreshErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ErrorHandler2.handleDefault(t)
        }
    }

    /**
     * 加载错误回调
     */
    private object ReloadErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ErrorHandler2.handleDefault(t)
        }
    }
}
