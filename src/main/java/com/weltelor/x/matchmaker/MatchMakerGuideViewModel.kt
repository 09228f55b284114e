package com.weltelor.x.matchmaker

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.weltelor.x.db.user.User
import com.weltelor.x.repository.UserRepository

/** The matchmaker promo: the current user, the user it was opened for, and whether it was shown. */
class MatchMakerGuideViewModel : ViewModel() {

    private var user: User? = null

    fun bindUser(user: User?) {
        this.user = user
    }

    fun selfUser(): LiveData<User> = UserRepository.getCurrentUserLiveData()

    fun boundUser(): User? = user

    /** Remembers that the promo has been seen. */
    fun onGuideShown() {
        guideShown.set(true)
    }

    companion object {
        val guideShown = BooleanPreference("match_maker_guide_shown", false)
    }
}
