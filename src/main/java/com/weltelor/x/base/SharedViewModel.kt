package com.weltelor.x.base

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The activity-scoped channel through which view models ask their screen to show progress or a
 * message, finish with a result, or start another screen (BaseActivity observes it).
 */
open class SharedViewModel : ViewModel() {
    val loadingState = MutableLiveData<Boolean>()
    val messageData = MutableLiveData<String>()
    /** A result code and data to finish with; either may be null. */
    val activityResult = MutableLiveData<Pair<Int?, Intent?>>()
    /** An intent to start, with a request code when a result is wanted. */
    val startActivityResult = MutableLiveData<Pair<Intent, Int?>>()
    /** An intent to start before finishing; true clears the task instead. */
    val intentResult = MutableLiveData<Pair<Intent, Boolean?>>()
}
