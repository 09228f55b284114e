/*
 * Exposes a cacheSize string LiveData and adds no methods beyond BaseViewModel.
 */
package com.weltelor.x.setting.about

import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel

class AboutViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    val cacheSize = MutableLiveData<String>()

}
