/*
 * Holds the user being edited on the base-info screen, along with its optional audit data. Its
 * setters write single fields onto the objects that UserUtils returns for that user's info or
 * profile part. The activity must assign from, user and saveProfileVM before any use because they
 * are lateinit, while userLiveData is fetched from UserRepository when the view model is built.
 */
package com.weltelor.x.profile.my.baseinfo

import androidx.lifecycle.LiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.profile.my.ProfileEditViewModel
import com.weltelor.x.repository.UserRepository
import java.util.Date

class BaseInfoViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    lateinit var from: String
    /**
     * Every setter reads this, so calling one before the activity assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var user: User
    var audit =null as AuditResp?

    val userLiveData: LiveData<User> = UserRepository.getCurrentUserLiveData()

    lateinit var saveProfileVM: ProfileEditViewModel

    fun setBirthDate(date: Date) {
        UserUtils.infoOf(user).also {
            it.birthDate = date
        }
    }
    
    fun setName(name:String){
        UserUtils.infoOf(user).also {
            it.name = name
        }
    }

    fun setHeight(height: Int) {
        UserUtils.infoOf(user).also {
            it.height = height
        }
    }

    fun setResidence(residence: String) {
        UserUtils.profileOf(user).also {
            it.residence = residence
        }
    }

    fun setMaritalStatus(marital: String) {
        UserUtils.profileOf(user).also {
            it.maritalStatus = marital
        }
    }

    fun setGender(gender: String) {
        UserUtils.infoOf(user).also {
            it.gender = gender
        }
    }

    fun setZodiac(zodiac: String) {
        UserUtils.infoOf(user).also {
            it.zodiac = zodiac
        }
    }
}
