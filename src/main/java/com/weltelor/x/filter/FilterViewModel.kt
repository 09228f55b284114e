/*
 * Keeps two copies of the user's search setting: savedSetting as the baseline read from the
 * repository, and currentSetting as the working copy that the update methods and resetFilter edit.
 * loadSettings reads both in the background, posts the search, then refreshes from the server.
 * save uploads only when the copies differ, and on success stores the result and finishes with
 * RESULT_OK. Updates made before the first read arrives find currentSetting null and are dropped.
 */
package com.weltelor.x.filter

import android.annotation.SuppressLint
import android.app.Activity
import androidx.collection.arrayMapOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.setting.Search
import com.weltelor.x.db.setting.SearchAge
import com.weltelor.x.db.setting.SearchEducation
import com.weltelor.x.db.setting.SearchHeight
import com.weltelor.x.db.setting.SearchIncome
import com.weltelor.x.db.setting.Setting
import com.weltelor.x.db.setting.getOrCreateSearch
import com.weltelor.x.db.user.User
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.SettingRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.garvolia.common.android.animation.AndroidUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

class FilterViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    /**
     * Baseline for change detection; it is only replaced from the repository, never edited here.
     */
    private var savedSetting: Setting? = null
    private var currentSetting: Setting? = null
    val searchLiveData = MutableLiveData<Search>()
    val userLiveData: LiveData<User> = UserRepository.getCurrentUserLiveData()
    /**
     * FilterAct overwrites this from its launch intent right after creating the view model.
     */
    var from = FilterAct.VALUE_NONE

    private fun postSearch(setting: Setting?) {
        // postValue, not setValue, because loadSettings and the refresh call this off the main
        // thread; a null setting posts null.
        searchLiveData.postValue(setting?.let { it.search })
    }

    fun updateSearchHeight(searchHeight: SearchHeight) {
        // Each update edits the working copy through getOrCreateSearch and posts nothing, since
        // the change already came from the view.
        currentSetting?.let {
            it.getOrCreateSearch().searchHeight = searchHeight
        }
    }
    fun updateSearchIncome(searchIncome: SearchIncome) {
        currentSetting?.let {
            it.getOrCreateSearch().searchIncome = searchIncome
        }
    }
    fun updateSearchEducation(searchEducation: SearchEducation) {
        currentSetting?.let {
            it.getOrCreateSearch().searchEducation = searchEducation
        }
    }
    fun updateSearchHouse(searchHouse: Int) {
        currentSetting?.let {
            it.getOrCreateSearch().searchHouse = searchHouse
        }
    }
    fun updateSearchAge(searchAge: SearchAge) {
        currentSetting?.let {
            it.getOrCreateSearch().searchAge = searchAge
        }
    }
    fun updateSearchResidence(searchResidence: String) {
        currentSetting?.let {
            it.getOrCreateSearch().searchResidence = searchResidence
        }
    }
    fun updateSearchSameCity(sameCity: Boolean) {
        currentSetting?.let {
            // Stored as an Int: true becomes 1, false becomes 0.
            it.getOrCreateSearch().searchSameCity = if (sameCity) 1 else 0
        }
    }
    fun updateSearchMaritalStatus(searchMaritalStatus: Int) {
        currentSetting?.let {
            it.getOrCreateSearch().searchMaritalStatus = searchMaritalStatus
        }
    }
    fun updateSearchCar(searchCar: Int) {
        currentSetting?.let {
            it.getOrCreateSearch().searchCar = searchCar
        }
    }
    fun updateSearchHometown(searchHometown: String) {
        currentSetting?.let {
            it.getOrCreateSearch().searchHometown = searchHometown
        }
    }
    fun resetFilter() {
        currentSetting?.let {
            // Unlike the updates, reset skips getOrCreateSearch: when the search or a range object
            // is null, those fields stay untouched.
            val search = it.search
            // Example: an age range of 25 to 30 becomes 17 to 101.
            search?.searchAge?.miniAge = 17
            search?.searchAge?.maxAge = 101
            search?.searchHeight?.minHeight = 120
            search?.searchHeight?.maxHeight = 250
            search?.searchResidence = ""
            search?.searchSameCity = 0
            search?.searchMaritalStatus = 0
            search?.searchEducation?.minEdu = 0
            search?.searchEducation?.maxEdu = 7
            search?.searchIncome?.minIncome = 0
            search?.searchIncome?.maxIncome = 2000000
            search?.searchHouse = 0
            search?.searchCar = 0
            search?.searchHometown = ""
        }
        // Posts even when nothing was reset, so the view redraws the current values.
        postSearch(currentSetting)
    }


    // The edited setting, or null when it still equals the stored one.
    private fun getChangedSetting(): Setting? {
        return if (savedSetting == currentSetting) null else currentSetting
    }

    @SuppressLint("CheckResult")
    fun save() {
        // Null when the copies are equal, for example when save is pressed without edits, so the
        // screen just closes.
        val setting = getChangedSetting()
        if (setting != null) {
            showLoading()
            // On failure the screen stays open, so save can be pressed again.
            SettingRepository.uploadSetting(setting).subscribe(
                Consumer {
                    SettingRepository.saveSetting(it)
                    hideLoading()
                    EventTracker.sendUserBehaviorComplement(
                        "", "e_get_recommend_card_time",
                        arrayMapOf("get_recommend_card_time_scene" to 8, "app_status" to 1)
                    )
                    finishAct(Activity.RESULT_OK, null)
                },
                Consumer {
                    showNetError()
                    hideLoading()
                }
            )
        } else {
            finishAct()
        }
    }

    @SuppressLint("CheckResult")
    private fun refreshSettings() {
        // Server values equal to the working copy are dropped, and fetch errors go to
        // IgnoreErrorConsumer, so in both cases neither copy changes.
        SettingRepository.fetchSetting()
            .filter(Predicate { it != currentSetting })
            .doOnNext(SaveSettingConsumer)
            .doOnNext(Consumer { savedSetting = SettingRepository.getSetting(AccountRepository.getUserId()) })
            .subscribe(
                Consumer {
                    currentSetting = it
                    postSearch(currentSetting)
                },
                IgnoreErrorConsumer
            )
    }

    fun loadSettings() {
        AndroidUtils.runInBackground(Runnable {
            // Two separate reads: edits go to currentSetting only, and save compares it with
            // savedSetting.
            savedSetting = SettingRepository.getSetting(AccountRepository.getUserId())
            currentSetting = SettingRepository.getSetting(AccountRepository.getUserId())
            postSearch(currentSetting)
            // Started after the local values are posted, so the screen shows stored values until
            // the server answers.
            refreshSettings()
        })
    }
}
