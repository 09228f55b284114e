/*
 * Thin wrapper over the recommendation API service. Each method forwards its arguments to one
 * service call and returns the Observable or LiveData unchanged, with no caching or thread
 * switching here.
 */
package com.weltelor.x.repository

import androidx.lifecycle.LiveData
import com.weltelor.x.db.user.User
import com.weltelor.x.network.adapter.ApiResponse
import com.weltelor.x.network.api.RecommendApi
import com.weltelor.x.network.api.body.SameCityResp
import com.weltelor.x.network.api.body.StarBarragesResp
import com.weltelor.x.network.api.body.SuggestResp
import io.reactivex.Observable

object RecommendRepo {

    var loadSize = 5

    /**
     * Resolved lazily, so RecommendApi is first touched on the first request.
     */
    private val api: RecommendApi.ApiService by lazy { RecommendApi.api }
    private val apiMock: RecommendApi.ApiService by lazy { RecommendApi.apiMock }


    fun getSuggestions(): Observable<SuggestResp> {
        return api.getRecCards()
    }

    /**
     * The other user's id travels as a String here, while getStarBarrages takes a Long.
     */
    fun getSuggestionsFor(otherUserID: String, source: String): Observable<SuggestResp> {
        return api.getRecCardsFrom(otherUserId = otherUserID, source = source)
    }

    fun getUsers(): Observable<List<User>> {
        return api.getSelectionCards()
    }

    fun getUsersByFilter(gender: String, residence: String): Observable<List<User>> {
        return api.getVisitorRecCards(gender = gender, residence = residence)
    }

    /**
     * Unlike the other methods, this returns LiveData wrapping ApiResponse, so callers observe it
     * instead of subscribing.
     */
    fun getUsersLiveData(gender: String): LiveData<ApiResponse<List<User>>> {
        return api.getSelectionSamples(gender)
    }

    fun getStarBarrages(userId: Long): Observable<StarBarragesResp> {
        return api.getUserBarrages(userId)
    }

    fun getSameCity(): Observable<SameCityResp> {
        return api.getSameCityRec()
    }

    fun loadInitial(requestedLoadSize: String, page: Int) {
    }

    fun loadAfter(requestedLoadSize: String, page: Int) {
    }

}
