package com.weltelor.x.testing

import android.os.Looper
import com.weltelor.app.utils.HMac
import com.weltelor.x.db.user.User
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.info.AppInfo
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.repository.FaceVerifyRepository
import io.reactivex.Observable
import org.robolectric.Shadows.shadowOf
import stubs.backend.StandInBackend
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The stand-in backend of the tests: one server per Robolectric sandbox (the app's Api objects keep
 * the base URL they were first built with), on a free loopback port.
 */
object Backend {
    val server: StandInBackend by lazy { StandInBackend.start() }

    /**
     * Points the app at the stand-in through its own setting (the custom domain of
     * EnvironmentConfig) and signs requests as the app's header provider does.
     */
    fun connect(): StandInBackend {
        EnvironmentConfig.persistEnv(server.domain())
        HeaderInterceptor.replaceInfo(SignedHeaders)
        return server
    }

    /** Logs in with a phone code through AccountRepository; returns the user's id. */
    fun login(phone: String): Long {
        AccountRepository.sendAuthCode("86", phone).await()
        val code = AccountRepository.getDebugAuthCodes(phone).await().last().smsCode
        return AccountRepository.loginWithPhoneCode("86", phone, code).await().id!!
    }

    /**
     * Logs in and saves the profile as the app's PATCH does; a user given as verified then passes ID
     * verification as the identity service reports it (the server owns verifications, no PATCH sets them).
     */
    fun loginWithProfile(phone: String, user: User): Long {
        val id = login(phone)
        com.weltelor.x.repository.UserRepository.updateUserRemote(user.apply { this.id = id }.copy(verifications = null)).await()
        if (user.verifications?.identityVerified == true) server.account().markVerified(id, user.info?.name ?: "", "110102198506123017")
        return id
    }

    /** Sends an ID card and a photo for manual review through the app's identity calls, and reads the result as ArtificialVerityAct does. */
    fun sendForReview(name: String, number: String) {
        val photo = File.createTempFile("card", ".png").also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it) }
        val url = CloudRepo.uploadProfileImage(photo).await().first.url!!
        FaceVerifyRepository.requestToken(name, number).await()
        FaceVerifyRepository.requestOcr(url).await()
        FaceVerifyRepository.requestArtificialIdentity(url).await()
        FaceVerifyRepository.fetchVerifyResult().await()
    }
}

/**
 * The request headers as CommonHeaderProvider gives them, less the location and device parts
 * (CommonHeaderProvider waits on LocationHelper, which is not in the build yet).
 */
object SignedHeaders : AppInfo {
    override val contentType = "application/json; charset=utf-8"
    override val userAgent = "acmex/1.42.2 android/test"
    override val appVersion = "1.42.2"
    override val deviceToken: String? = null
    override val userId: Long
        get() = AccountRepository.getUserId()
    override val authorization: String
        get() = HMac.hMac()
    override val locale = "/"
    override val deviceModel = ""
    override val geolocation = "0,0"
    override val networkType = "wifi"
}

/**
 * Subscribes and runs the main looper until the first item or the error arrives, so that the
 * repositories' main-thread steps run as on a phone.
 */
fun <T : Any> Observable<T>.await(timeoutMillis: Long = 10_000): T {
    var value: T? = null
    var error: Throwable? = null
    val disposable = take(1).subscribe({ value = it }, { error = it })
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (value == null && error == null && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    disposable.dispose()
    error?.let { throw it }
    return value ?: throw AssertionError("no answer within $timeoutMillis ms")
}

/** Runs the main looper until [condition] holds. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not met within $timeoutMillis ms")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
