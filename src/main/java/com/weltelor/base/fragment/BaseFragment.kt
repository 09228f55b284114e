package com.weltelor.base.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action

/**
 * BaseFragment includes some lifecycle.
 */
abstract class BaseFragment : Fragment() {
    var isLazyVisible = false
        private set
    private var viewCache: MutableMap<Int, View?>? = null
    private var viewCreated = false
    private var created = false

    open fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Caches each lookup per id. A null result is stored but not treated as a hit, so a missing
     * view is searched for again on every call. When getView() gives null, nothing is cached.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = getView()
            if (view == null) {
                return null
            }
            view = view.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.run {
            clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied so that later lookups go back to findViewById instead of returning views cached
        // earlier.
        clearViewCache()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        setupKeyListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        created = true
    }

    /**
     * The view must be focusable in touch mode and focused for its key listener to get the back
     * key. The listener consumes the event only when onBackPressed returns true, and it runs for
     * every back key event.
     */
    private fun setupKeyListener() {
        view?.apply {
            isFocusableInTouchMode = true
        }
        view?.apply {
            requestFocus()
        }
        view?.apply {
            setOnKeyListener { v, keyCode, event -> if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed() else false }
        }
    }


    fun isViewCreated(): Boolean {
        return viewCreated
    }

    fun isCreated(): Boolean {
        return created
    }

    override fun onDestroy() {
        // Every Disposable passed to addDisposable or returned by the schedule methods is disposed
        // here, before the super call.
        disposeDisposables()
        super.onDestroy()
    }

    private val mCompositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    private fun addToComposite(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    /**
     * The result is also tracked, so it is disposed with the fragment's others. Callers may still
     * dispose it earlier.
     */
    fun scheduleDelayedAction(action: Action, delayMillis: Long): Disposable {
        return RxUtils.runAfterDelay(delayMillis, action).also {
            addToComposite(it)
        }
    }

    fun scheduleAction(action: () -> Unit): Disposable {
        return RxUtils.runNow(action).also {
            addToComposite(it)
        }
    }

    private fun disposeDisposables() {
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear()
        }
    }

    fun addDisposable(disposable: Disposable?) {
        disposable?.run {
            addToComposite(this)
        }
    }

    override fun onResume() {
        super.onResume()
        dispatchVisibility(true)
    }

    override fun onPause() {
        super.onPause()
        dispatchVisibility(false)
    }

    private var userVisibleHintSet = false
    private var hiddenChangedCalled = false
    private var lastHidden = false

    @CallSuper
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisibleHintSet = true
        // Only a true hint, with isResumed holding and the view created, reports visible. Any other case
        // reports invisible.
        if (isVisibleToUser && isResumed && viewCreated) {
            dispatchVisibility(true)
        } else {
            dispatchVisibility(false)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        hiddenChangedCalled = true
        lastHidden = hidden
        if (!hidden && isResumed && viewCreated) {
            dispatchVisibility(true)
        } else {
            dispatchVisibility(false)
        }
    }

    // Reports a change of visibility once, taking into account whichever of the
    // hidden state and the user visible hint have been reported so far.
    private fun dispatchVisibility(visible: Boolean) {
        // Only changes are reported. In the first three branches a visible request can also be
        // dropped, leaving isLazyVisible false.
        if (isLazyVisible == visible) {
            return
        }
        if (hiddenChangedCalled && userVisibleHintSet) {
            if (!lastHidden && userVisibleHint && visible) {
                onVisible()
            } else if (!visible) {
                onInvisible()
            }
        } else if (hiddenChangedCalled) {
            if (!lastHidden && visible) {
                onVisible()
            } else if (!visible) {
                onInvisible()
            }
        } else if (userVisibleHintSet) {
            if (userVisibleHint && visible) {
                onVisible()
            } else if (!visible) {
                onInvisible()
            }
        } else {
            if (visible) {
                onVisible()
            } else {
                onInvisible()
            }
        }
    }


    /**
     * Fragment is visible to user. This method will be call in following situation: 1. fragment is
     * in resume state and user call userVisibleHint passively; 2. fragment is visible. (user
     * actively) 3. resume from sleep.
     */
    @CallSuper
    open fun onVisible() {
        // dispatchVisibility compares against this flag, so overrides must call super or the
        // repeat check stops working.
        isLazyVisible = true
    }

    /**
     * Fragment is invisible to user.
     */
    @CallSuper
    open fun onInvisible() {
        isLazyVisible = false
    }

}
