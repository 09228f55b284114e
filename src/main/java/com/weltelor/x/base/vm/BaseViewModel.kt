/*
 * A base view model that turns UI requests (messages, loading state, navigation, finishing) into
 * values posted to LiveData fields of the given SharedViewModel. It also collects Rx subscriptions
 * so they are disposed when the view model is cleared.
 */
package com.weltelor.x.base.vm

import android.content.Intent
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel(xVM: SharedViewModel) : ViewModel() {
    private val events: SharedViewModel = xVM
    private val disposables: CompositeDisposable = CompositeDisposable()

    //网络错误
    fun showNetError() {
        showMessage(BaseApplication.instance.getString(R.string.net_error))
    }

    //显示加载中
    fun showLoading() {
        // postValue may be called from any thread; observers get the value on the main thread, and
        // if several posts come before delivery, only the last is kept.
        events.loadingState.postValue(true)
    }

    //隐藏加载中
    fun hideLoading() {
        events.loadingState.postValue(false)
    }

    //显示消息
    fun showMessage(message: String) {
        events.messageData.postValue(message)
    }

    //显示消息
    fun showMessageRes(@StringRes message: Int) {
        showMessage(BaseApplication.instance.getString(message))
    }

    //结束当前Activity
    fun finishAct(resultCode: Int? = null, intent: Intent? = null) {
        events.activityResult.postValue(Pair(resultCode, intent))
    }

    //启动Activity
    fun startActivity(intent: Intent, requestCode: Int? = null) {
        events.startActivityResult.postValue(Pair(intent, requestCode))
    }

    //启动Activity并关闭当前Activity
    fun startActivityAndFinishSelf(intent: Intent, finishSelf: Boolean? = false) {
        // The pair carries the intent and finishSelf, which can be null if a caller passes null
        // explicitly.
        events.intentResult.postValue(Pair(intent, finishSelf))
    }

    //订阅
    fun addDisposable(disposable: Disposable?) {
        disposable?.let { disposables.add(it) }
    }

    /**
     * clear() disposes every added subscription but, unlike dispose(), leaves the container able
     * to accept new ones.
     */
    override fun onCleared() {
        super.onCleared()
        //取消订阅
        disposables.clear()
    }
}
