/*
 * Fetches the singles group from the API and caches it per account in a SavedSinglesGroupPref
 * keyed by the user id from AccountRepository. Each fetched value is written to the current
 * account's cache as it passes through. As a result, getSinglesGroup and the LiveData from
 * getSinglesGroupLiveData read whatever was last saved for that account. The LiveData drops absent
 * Optionals and unwraps the rest.
 */
package com.weltelor.x.singles_group.repository

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.Transformations
import com.google.common.base.Optional
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.singles_group.api.SinglesGroupApi
import com.weltelor.x.singles_group.data.SavedSinglesGroupPref
import com.weltelor.x.singles_group.data.SinglesGroup
import com.weltelor.x.singles_group.data.SinglesGroupEvaluation
import com.weltelor.x.utils.image.filter
import io.reactivex.Observable
import io.reactivex.functions.Consumer

object SinglesGroupRepository {

    /**
     * One pref per user id, created lazily by currentCache and never removed.
     */
    private val cacheMap = hashMapOf<Long,SavedSinglesGroupPref>()

    private val api = SinglesGroupApi.getApi()

    //获取单身合集
    fun fetchSinglesGroup(): Observable<SinglesGroup> = api.getSinglesGroups().doOnNext(SinglesGroupCacheWriter)

    private object SinglesGroupCacheWriter: Consumer<SinglesGroup> {
        override fun accept(t: SinglesGroup) {
            putGroup(t)
        }

        fun putGroup(value:SinglesGroup){
            currentCache().set(value)
        }
    }

    fun refresh(){
        // materialize turns errors into notifications, so the bare subscribe gets no onError, and
        // a successful fetch still updates the cache.
        fetchSinglesGroup().materialize().subscribe()
    }


    //获取单身合集缓存
    fun getSinglesGroup():SinglesGroup? = currentCache().get()

    /**
     * LATEST keeps only the newest cached value when the observer lags. The cache is picked when
     * this is called, so an account switch later is not followed.
     */
    fun getSinglesGroupLiveData(): LiveData<SinglesGroup> = Transformations.map(
        LiveDataReactiveStreams.fromPublisher(currentCache().observe().toFlowable(io.reactivex.BackpressureStrategy.LATEST)).filter(IsSuccessPredicate),
        SinglesGroupExtractor())

    /**
     * Passes only present values, so SinglesGroupExtractor can call get without checking.
     */
    private object IsSuccessPredicate : (Optional<SinglesGroup>) -> Boolean {
        override fun invoke(group: Optional<SinglesGroup>): Boolean = group.isPresent
    }

    private class SinglesGroupExtractor : Function<Optional<SinglesGroup>, SinglesGroup> {
        override fun apply(input: Optional<SinglesGroup>): SinglesGroup = input.get()
    }


    //本地保存
    fun saveSinglesGroup(singlesGroup:SinglesGroup){
        currentCache().set(singlesGroup)
    }

    fun addEvaluation(userId:String,evaluation:String): Observable<NoBodyEntity> {
        return api.submitEvaluation(userId,SinglesGroupEvaluation(evaluation))
    }


    /**
     * Example: for user 42, the first call creates SavedSinglesGroupPref(42), and later calls
     * return that same instance.
     */
    private fun currentCache(): SavedSinglesGroupPref{
        val userId = AccountRepository.getUserId()
        if(cacheMap[AccountRepository.getUserId()] == null){
            cacheMap[userId] = SavedSinglesGroupPref(userId)
        }
        return cacheMap[userId]!!
    }

}
