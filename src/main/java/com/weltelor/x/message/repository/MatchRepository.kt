/*
 * Handles a user's matches: unMatch and shield send a request to the server, then clear all local
 * data for that match and move the user to another screen. Both run the same pipeline. It shows a
 * progress dialog, makes the API call, and runs the local deletions in flatMap only after the call
 * succeeds. Then it hides the dialog and navigates, or on any error hides it and shows a network
 * toast. Only unMatch reports the removed matchId to other screens through
 * getUserUnMatchedObservable. Reads go straight to the match DAO, either as LiveData or as one-off
 * lookups.
 */
package com.weltelor.x.message.repository

import androidx.lifecycle.LiveData
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.XDb
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory
import com.weltelor.x.message.api.MatchApi
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.message.ui.SameCityConversationAct
import com.weltelor.x.network.api.body.DebugForcesMatchReq
import com.weltelor.x.network.api.body.ShieldReq
import com.weltelor.x.network.api.body.UnMatchReq
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

/**
 * Callers use getInstance, because the constructor is private.
 */
class MatchRepository private constructor(){

    companion object {
        const val TAG = "MatchRepository"

        fun getInstance(): MatchRepository = SingletonHolder.repository
    }

    /**
     * The holder is initialised on first access, so getInstance creates the one instance lazily
     * through JVM class initialisation.
     */
    private object SingletonHolder {
        @JvmField
        val repository = MatchRepository()
    }


    private val api = MatchApi.api

    // 用户解除关系的通知 传递解除关系的matchId
    private val userUnMatchedSubject = PublishSubject.create<Long>()

    /**
     * If the request fails, flatMap never runs, so messages, conversation, dating status, user and
     * match rows stay in place. An exception thrown by a cleanup step also goes to the error
     * handler, but after the earlier steps have already run.
     */
    fun unMatch(activity: BaseActivity, matchId: Long, from: MessagesAct.MessageFrom = MessagesAct.MessageFrom.FROM_OTHER) {
        activity.showProgressDialog()

        val disposable = requestUnMatch(UnMatchReq(matchId))

                .flatMap {
                    MessagesRepository.getInstance().clearMessages(matchId)
                    MessagesRepository.getInstance().removeConversation(matchId)
                    DatingRepository.getInstance().deleteDatingStatus(matchId)
                    UserRepository.deleteUserById(matchId)
                    deleteMatch(matchId)
                    // This is emitted only after the match's local rows are deleted, so listeners
                    // that reload see the cleared state. A PublishSubject does not replay, so only
                    // listeners already subscribed receive this id.
                    userUnMatchedSubject.onNext(matchId)
                    Observable.just(Unit)
                }
                .compose(RxUtils.ioMainTransformer())
                .subscribe({

                    activity.hideProgressDialog()

                    // Entries from the profile or my-like screens return to the LIKE tab. Every
                    // other source, including same city, goes to the CONVERSATION tab.
                    if (from == MessagesAct.MessageFrom.FROM_PROFILE || from == MessagesAct.MessageFrom.FROM_MY_LIKE) {
                        MainAct.FACTORY.start(activity, MainFragmentFactory.MainTab.LIKE, false)
                    } else {
                        MainAct.FACTORY.start(activity, MainFragmentFactory.MainTab.CONVERSATION, false)
                    }
                }, {
                    activity.hideProgressDialog()
                    ToastUtil.showNetError()
                })
        // The subscription is handed to the activity, which keeps it together with its other
        // disposables.
        activity.addDisposable(disposable)
    }

    /**
     * This follows the same flow as unMatch, but it also deletes the like relationship and emits
     * no unmatch event.
     */
    fun shield(activity: BaseActivity, matchId: Long, from: MessagesAct.MessageFrom = MessagesAct.MessageFrom.FROM_OTHER) {
        activity.showProgressDialog()

        val disposable = requestShield(ShieldReq(matchId))
                .flatMap {
                    MessagesRepository.getInstance().clearMessages(matchId)
                    MessagesRepository.getInstance().removeConversation(matchId)
                    DatingRepository.getInstance().deleteDatingStatus(matchId)
                    UserRepository.deleteUserById(matchId)
                    deleteMatch(matchId)
                    RelationshipRepository.deleteLike(matchId)
                    Observable.just(Unit)
                }
                .compose(RxUtils.ioMainTransformer())
                .subscribe({
                    activity.hideProgressDialog()

                    // Only FROM_PROFILE goes to the LIKE tab here. FROM_MY_LIKE falls to the
                    // CONVERSATION tab, and same city reopens its own conversation list.
                    when (from) {
                        MessagesAct.MessageFrom.FROM_PROFILE -> MainAct.FACTORY.start(activity, MainFragmentFactory.MainTab.LIKE, false)
                        MessagesAct.MessageFrom.FROM_SAME_CITY -> SameCityConversationAct.start(activity)
                        else -> MainAct.FACTORY.start(activity, MainFragmentFactory.MainTab.CONVERSATION, false)
                    }
                }, {
                    activity.hideProgressDialog()
                    ToastUtil.showNetError()
                })

        activity.addDisposable(disposable)
    }

    /**
     * Subscribers receive matchIds on the main thread, whatever thread the flatMap emitted them
     * on.
     */
    fun getUserUnMatchedObservable(): Observable<Long> = userUnMatchedSubject.observeOn(AndroidSchedulers.mainThread())

    private fun getMatchDao() = XDb.getDatabase(App.me).getMatchDao()

    private fun requestUnMatch(req: UnMatchReq): Observable<NoBodyEntity> {
        return api.postUnmatch(req)
    }

    private fun requestShield(req: ShieldReq): Observable<NoBodyEntity> {
        return api.postShield(req)
    }

    /**
     * The result is returned without the io/main transformer, so the caller chooses the threads.
     */
    fun debugForcesMatch(model: DebugForcesMatchReq): Observable<NoBodyEntity> {
        return api.putDebugMatch(model)
    }


    fun getMatchLiveData(matchId: Long): LiveData<Match> {
        return getMatchDao().observeMatch(matchId)
    }

    /**
     * This returns null when no match row has this id.
     */
    fun getMatch(matchId: Long): Match? {
        return getMatchDao().getMatch(matchId)
    }

    private fun deleteMatch(matchId: Long) {
        getMatchDao().deleteMatch(matchId)
    }

    fun getMatches(): List<Match> {
        return getMatchDao().getAllMatches()
    }

}
