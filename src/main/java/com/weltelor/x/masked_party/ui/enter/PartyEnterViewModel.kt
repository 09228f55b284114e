/*
 * View model built on a SharedViewModel; its parties LiveData holds the list that the enter-list
 * activity observes and renders.
 */
package com.weltelor.x.masked_party.ui.enter

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel

class PartyEnterViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    val parties = MutableLiveData<List<Any>>()

    @SuppressLint("CheckResult")
    fun loadParties() {
    }
}
