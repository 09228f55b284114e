/*
 * Adds LiveData extensions of two kinds: observers that react to only one kind of ApiResponse, and
 * operators that build a MediatorLiveData from one or more sources. Each observe helper registers
 * on the receiver under a wrapper owner that reports the caller's lifecycle, then returns the
 * receiver so several helpers can be chained on one response stream. The operators keep their
 * state in captured locals or observer fields. They run only while the returned LiveData has an
 * active observer, since MediatorLiveData subscribes to its sources only when active. The User
 * helpers pair changedBy or distinctBy with a comparison of one or two profile fields.
 */
package com.weltelor.x.utils.image

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.userFlags
import com.weltelor.x.db.user.profile.userLevel
import com.weltelor.x.db.user.profile.userMode
import com.weltelor.x.db.user.profile.userRole
import com.weltelor.x.db.user.profile.userStatus
import com.weltelor.x.network.adapter.ApiErrorResponse
import com.weltelor.x.network.adapter.ApiResponse
import com.weltelor.x.network.adapter.ApiSuccessResponse
import com.weltelor.x.network.adapter.Loading
import com.weltelor.x.network.error.ApiException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Loading and error responses are ignored, and only the body of an ApiSuccessResponse reaches
 * onChange. The anonymous owner reports owner.lifecycle, so the observer gets values only while
 * that lifecycle is started and is removed when it is destroyed.
 */
fun <T> LiveData<ApiResponse<T>>.observeSuccess(owner: LifecycleOwner, onChange: Consumer<T>) =
    apply {
        this.observe(object : LifecycleOwner {
            override fun getLifecycle() = owner.lifecycle
        }, object : Observer<ApiResponse<T>> {
            override fun onChanged(response: ApiResponse<T>?) {
                if (response is ApiSuccessResponse) onChange.accept(response.body)
            }
        })
    }

/**
 * Registers an observer that does nothing, so the receiver stays active for the owner's lifecycle
 * without anyone handling its values.
 */
fun <T> LiveData<ApiResponse<T>>.observeIgnoringResult(owner: LifecycleOwner): LiveData<ApiResponse<T>> {
    return apply {
        this.observe(object : LifecycleOwner {
            override fun getLifecycle() = owner.lifecycle
        }, NoOpObserver)
    }
}

/**
 * One shared instance serves every call, and consume discards each response.
 */
private object NoOpObserver : Observer<ApiResponse<*>> {
    override fun onChanged(response: ApiResponse<*>) =
        consume(response)
    fun consume(response: ApiResponse<*>) {}
}

/**
 * Works like observeSuccess, but reacts only to ApiErrorResponse and passes on its ApiException.
 */
fun <T> LiveData<ApiResponse<T>>.observeError(owner: LifecycleOwner, onError: Consumer<ApiException>) =
    apply {
        this.observe(object : LifecycleOwner {
            override fun getLifecycle() = owner.lifecycle
        }, object : Observer<ApiResponse<T>> {
            override fun onChanged(response: ApiResponse<T>?) {
                if (response is ApiErrorResponse) onError.accept(response.error)
            }
        })
    }

/**
 * Runs action for every non-null response, so Loading, success and error each trigger it.
 */
fun <T> LiveData<ApiResponse<T>>.observeComplete(owner: LifecycleOwner, action: Action) =
    apply {
        this.observe(object : LifecycleOwner {
            override fun getLifecycle() = owner.lifecycle
        }, object : Observer<ApiResponse<T>> {
            override fun onChanged(response: ApiResponse<T>?) {
                if (response != null) action.run()
            }
        })
    }

/**
 * Forwards only the first value received from the receiver and then detaches; the result keeps
 * holding that value afterwards.
 */
fun <X> LiveData<X>.singleShot(): LiveData<X> {
    val result = MediatorLiveData<X>()
    result.addSource(this, object : Observer<X> {
        override fun onChanged(value: X?) {
            result.value = value
            result.removeSource(this@singleShot)
        }
    })
    return result
}

// Drops the first emission when the source already held a value.
fun <T> LiveData<T>.skipFirst(): LiveData<T> {
    val result = MediatorLiveData<T>()
    // The value is read once, when skipFirst is called. For example, if the source holds 5, the
    // first onChanged(5) is dropped and a later 6 is forwarded; if the source is empty, every
    // value is forwarded.
    val initial: T? = this.value
    var isFirst = true
    result.addSource(this, object : Observer<T> {
        override fun onChanged(value: T?) {
            if (initial == null || !isFirst) result.value = value
            isFirst = false
        }
    })
    return result
}

fun <T> LiveData<T>.skipNulls(): LiveData<T> {
    val result = MediatorLiveData<T>()
    result.addSource(this, object : Observer<T> {
        override fun onChanged(value: T?) {
            if (value != null) {
                result.value = value
            }
        }
    })
    return result
}

fun <T> LiveData<T>.filter(filter: (T) -> Boolean): LiveData<T> {
    val result = MediatorLiveData<T>()
    result.addSource(this, object : Observer<T> {
        override fun onChanged(value: T?) {
            // The value is cast to T and handed to filter even when it is null.
            if (filter(value as T)) {
                result.value = value
            }
        }
    })
    return result
}

// Passes the first user, then only users that differ from the current value.
fun LiveData<User>.distinctBy(differs: (User?, User?) -> Boolean): LiveData<User> {
    val result = MediatorLiveData<User>()
    result.addSource(this, object : Observer<User> {
        var isFirst = true
        override fun onChanged(user: User?) {
            // This compares against the last forwarded user, not the last received one. For
            // example, with A (mode 1), then B (mode 1), then C (mode 2), B is dropped and C is
            // compared with A. The isFirst flag lets the first user through even when differs
            // would call it equal.
            val value = result.value
            if (isFirst || differs(value, user)) {
                isFirst = false
                result.value = user
            }
        }
    })

    return result
}

// Skips the first user, then passes users that differ from the previously received one.
fun LiveData<User>.changedBy(differs: (User?, User?) -> Boolean): LiveData<User> {
    val result = MediatorLiveData<User>()
    result.addSource(this, object : Observer<User> {
        var isFirst = true
        var lastUser: User? = null

        override fun onChanged(user: User?) {
            if (isFirst) {
                isFirst = false
            } else if (differs(lastUser, user)) {
                result.value = user
            }
            // lastUser is updated even when nothing is forwarded. For example, with A (status 1),
            // B (status 2), C (status 2), A is skipped, B is forwarded and C is dropped.
            lastUser = user
        }
    })

    return result
}

/**
 * The distinctUser helpers build on changedBy, so they suppress the first user.
 */
fun LiveData<User>.distinctUserFlags(): LiveData<User> {
    return changedBy { user1: User?, user2: User? ->
        user1.userMode() != user2.userMode() || user1.userFlags() != user2.userFlags()
    }
}

fun LiveData<User>.distinctUserMode(): LiveData<User> {
    return changedBy { user1: User?, user2: User? ->
        user1.userMode() != user2.userMode()
    }
}

fun LiveData<User>.distinctUserLevel(): LiveData<User> {
    return changedBy { user1: User?, user2: User? ->
        user1.userLevel() != user2.userLevel()
    }
}

fun LiveData<User>.distinctUserStatus(): LiveData<User> {
    return changedBy { user1: User?, user2: User? ->
        user1.userStatus() != user2.userStatus()
    }
}

/**
 * The changedOn helpers build on distinctBy, so they pass the first user.
 */
fun LiveData<User>.changedOnUserStatus(): LiveData<User> {
    return distinctBy { user1: User?, user2: User? ->
        user1.userStatus() != user2.userStatus()
    }
}

fun LiveData<User>.changedOnUserFlags(): LiveData<User> {
    return distinctBy { user1: User?, user2: User? ->
        user1.userFlags() != user2.userFlags()
    }
}

fun LiveData<User>.changedOnUserState(): LiveData<User> {
    return distinctBy { user1: User?, user2: User? ->
        user1.userMode() != user2.userMode() || user1.userFlags() != user2.userFlags()
    }
}

fun LiveData<User>.changedOnUserRole(): LiveData<User> {
    return distinctBy { user1: User?, user2: User? ->
        user1.userRole() != user2.userRole()
    }
}

fun LiveData<User>.changedOnUserMode(): LiveData<User> {
    return distinctBy { user1: User?, user2: User? ->
        user1.userMode() != user2.userMode()
    }
}

fun <T1, T2, R> combineLatest(
    source1: LiveData<T1>,
    source2: LiveData<T2>,
    combiner: (T1, T2) -> R
): LiveData<R> {
    val result = MediatorLiveData<R>()

    var v1: T1? = null
    var v2: T2? = null

    // Separate flags are needed because a source may emit null, so v1 or v2 being null cannot mean
    // "not yet emitted".
    var h1 = false
    var h2 = false

    result.addSource(source1) { t1 ->
        h1 = true
        v1 = t1

        // Nothing is emitted until both sources have emitted once; after that, every emission
        // recombines. For example, 1 from source1, then "a" from source2 gives combiner(1, "a"),
        // and a later 2 from source1 gives combiner(2, "a").
        if (h1 && h2) {
            result.value = combiner(v1 as T1, v2 as T2)
        }
    }
    result.addSource(source2) { t2 ->
        h2 = true
        v2 = t2

        if (h1 && h2) {
            result.value = combiner(v1 as T1, v2 as T2)
        }
    }

    return result
}

/**
 * This works the same way as the two-source version, but waits for all three sources to emit
 * before the first combination.
 */
fun <T1, T2, T3, R> combineLatest(
    source1: LiveData<out T1>,
    source2: LiveData<out T2>,
    source3: LiveData<out T3>,
    combiner: (T1, T2, T3) -> R
): LiveData<R> {
    val result = MediatorLiveData<R>()

    var v1: T1? = null
    var v2: T2? = null
    var v3: T3? = null

    var h1 = false
    var h2 = false
    var h3 = false

    result.addSource(source1) { t1 ->
        h1 = true
        v1 = t1

        if (h1 && h2 && h3) {
            result.value = combiner(v1 as T1, v2 as T2, v3 as T3)
        }
    }
    result.addSource(source2) { t2 ->
        h2 = true
        v2 = t2

        if (h1 && h2 && h3) {
            result.value = combiner(v1 as T1, v2 as T2, v3 as T3)
        }
    }
    result.addSource(source3) { t3 ->
        h3 = true
        v3 = t3

        if (h1 && h2 && h3) {
            result.value = combiner(v1 as T1, v2 as T2, v3 as T3)
        }
    }

    return result
}
