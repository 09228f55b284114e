/*
 * View model holding observable loading, message and activity-result state as MutableLiveData,
 * each empty until something posts a value.
 */
package com.weltelor.x.base

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class XVM : ViewModel() {
  var loadingState=MutableLiveData<Boolean>()
  var messageData=MutableLiveData<String>()
  val activityResult:MutableLiveData< Pair< Int?, Intent?>> = MutableLiveData()
  val startActivityResult:MutableLiveData< Pair< Intent,Int? >> = MutableLiveData()
  val intentResult:MutableLiveData< Pair< Intent,Boolean? >> = MutableLiveData()
}
