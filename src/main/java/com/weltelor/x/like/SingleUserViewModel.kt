/*
 * Holds a single User in observable LiveData and adds no logic beyond BaseViewModel.
 */
package com.weltelor.x.like

import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User

class SingleUserViewModel(xvm: SharedViewModel): BaseViewModel(xvm) {
    val user = MutableLiveData<User>()
}
