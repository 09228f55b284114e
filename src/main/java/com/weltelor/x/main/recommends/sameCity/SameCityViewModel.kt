/*
 * Wraps the repository's same-city stream. For each response it stores the ids of listed users
 * whose gender differs from the current user's, keyed by the current user's id. It posts the
 * parent's clearEvent when any of those ids was not in the previously stored list. parentViewModel
 * must be set before the first response, and the fragment does this before subscribing.
 */
package com.weltelor.x.main.recommends.sameCity

import com.google.gson.reflect.TypeToken
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.main.recommends.RecommendViewModel
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.repository.RecommendRepo
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.j.prefs.StringPreference

internal class SameCityViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    lateinit var parentViewModel: RecommendViewModel

    /**
     * Example: stored [5], response with other-gender users 5 and 7, so [5,7] is saved and
     * clearEvent fires because 7 is new.
     */
    val sameCityResult = RecommendRepo.getSameCity()
            .doOnNext { resp ->
                val pref = StringPreference("savedSameCityUserList_${UserRepository.currentUser?.id}", null, false)
                val json = pref.get()
                val gender = UserRepository.currentUser?.info?.gender

                // 只保留与当前用户性别不同的用户，其中有上次未保存过的用户时通知一次
                var shouldNotify = false
                // An absent preference gives an empty list, and unreadable JSON gives null; either
                // way, any kept user triggers the notification.
                val savedUserIdList: List<Long>? =
                        if (json == null)
                            mutableListOf()
                        else {
                            try {
                                val t = object : TypeToken<List<Long>>() {}.type
                                JsonCodec.gson.fromJson<List<Long>>(json, t)

                            } catch (e: Exception) {
                                null
                            }
                        }
                val userIdList = mutableListOf<Long>()
                resp.users?.forEach {
                    // A user with no info has a null gender, so it is kept unless the current
                    // user's gender is also null.
                    if (it.info?.gender != gender) {
                        // 不是同性别的用户，需要保存到本地
                        userIdList.add(it.id!!)

                        // 只需判断一次，发一次通知即可
                        if (!shouldNotify) {
                            if (savedUserIdList == null || !savedUserIdList.contains(it.id!!)) {
                                // 上次保存的用户列表中，没有包含当前的用户，则表示需要更新一次了
                                shouldNotify = true
                            }
                        }
                    }
                }
                // 保存本次的ids
                pref.set(JsonCodec.gson.toJson(userIdList))
                if (shouldNotify)
                    // postValue can be called from any thread, and this step runs before the
                    // main-thread transformer.
                    parentViewModel.clearEvent.postValue(Unit)
            }
            .compose(RxUtils.ioMainTransformer())

}
