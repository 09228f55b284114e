/*
 * Wraps the face-verification network calls in one singleton: token request, liveness upload,
 * result fetch, ID card OCR and manual identity review. Upload and fetch responses both update a
 * per-user pending flag kept in a boolean preference. Fetched results are also posted to a shared
 * LiveData that observers read, and clearVerifyResult resets it to null.
 */
package com.weltelor.x.repository

import androidx.lifecycle.MutableLiveData
import com.weltelor.x.network.api.FaceVerityApi
import com.weltelor.x.network.api.body.ArtificialIdentityReq
import com.weltelor.x.network.api.body.ArtificialIdentityResp
import com.weltelor.x.network.api.body.GetTokenReq
import com.weltelor.x.network.api.body.GetTokenResp
import com.weltelor.x.network.api.body.OcrReq
import com.weltelor.x.network.api.body.OcrResp
import com.weltelor.x.network.api.body.PutFaceVerifyReq
import com.weltelor.x.network.api.body.PutFaceVerifyResp
import com.weltelor.x.network.api.body.isIdentityPending
import com.garvolia.common.android.j.prefs.BooleanPreference
import io.reactivex.Observable

object FaceVerifyRepository {
    private val verifyResultLiveData: MutableLiveData<PutFaceVerifyResp>
    fun getVerifyResultLiveData(): MutableLiveData<PutFaceVerifyResp> = verifyResultLiveData

    fun requestToken(idCardName: String, idCardNumber: String): Observable<GetTokenResp> {
        return api.postIdentityToken(GetTokenReq(idCardName, idCardNumber))
    }

    fun putFaceVerify(token: String, data: String, isMock: Int): Observable<PutFaceVerifyResp> {
        return api.putIdentityLiveData(
            PutFaceVerifyReq(
                token,
                isMock,
                data
            )
        )
            .doOnNext {
                // Each upload response records whether identity review is still pending, so
                // isPending follows the latest server answer without a separate fetch.
                setPending(it.isIdentityPending())
            }
    }

    fun fetchVerifyResult(): Observable<PutFaceVerifyResp> {
        // postValue delivers to observers on the main thread, whichever thread the network
        // emission arrives on.
        return api.getVerifications().doOnNext { verifyResultLiveData.postValue(it) }
            .doOnNext { setPending(it.isIdentityPending()) }
    }

    fun setPending(isPending: Boolean) {
        // The key embeds the current user id, so each account on the device keeps its own flag,
        // which defaults to false.
        BooleanPreference("${AccountRepository.getUserId()}_is_pending", false).set(isPending)
    }

    fun isPending(): Boolean {
        return BooleanPreference("${AccountRepository.getUserId()}_is_pending", false).get()!!
    }

    /**
     * Fire-and-forget: emitted values are dropped and any error is swallowed, so results reach
     * callers only through the LiveData and the pending flag.
     */
    fun refreshVerifyResult() {
        fetchVerifyResult()
.ignoreElements()
            .onErrorComplete()
            .subscribe()
    }

    fun requestOcr(url: String): Observable<OcrResp> {
        return api.postOcrIdCard(OcrReq(url))
    }

    fun requestArtificialIdentity(url: String): Observable<ArtificialIdentityResp> {
        return api.postArtificialIdentity(ArtificialIdentityReq(url))
    }

    fun clearVerifyResult() {
        verifyResultLiveData.postValue(null)
    }

    class FaceCheckFailException : Throwable("FaceCheckFail")

    private val api: FaceVerityApi.ApiService by lazy { FaceVerityApi.api }

    init {
        // Assigned here because the property is declared without an initializer; api is created
        // lazily on first use.
        verifyResultLiveData = MutableLiveData()
    }
}
