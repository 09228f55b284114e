/*
 * Lets a debug screen edit the signed-in user held by UserRepository and register the device with
 * a session read from a scanned code. Each user edit runs in the background, takes the current
 * value of the repository's user LiveData, changes it, saves it with insertUser and calls
 * showMessage. When no user is loaded, nothing is saved. launchScanner starts the scan, and
 * handleQrResult turns the scanned text into a request.
 */
package com.weltelor.x.setting.yahaha

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.weltelor.x.db.user.User
import com.weltelor.app.AppHooks
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.Membership
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.device.DeviceIdFactory
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.foxstatistics.localid.LocalIdManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URL
import java.net.URLEncoder

class DebugToolVm(xvm: SharedViewModel) : BaseViewModel(xvm) {
    val repository = UserRepository

    fun addPvip() {
        AndroidUtils.runInBackground {
            val user = repository.getCurrentUserLiveData().value

            user?.apply {
                // Changes the LiveData's own user object in place. A missing map is created and
                // attached first, so the new entry is saved by insertUser.
                var membership = memberships as MutableMap<String, Membership>?

                if (null == membership) {
                    membership = HashMap()
                    memberships = membership
                }

                membership["pvip"] = Membership("pvip", null, true)

                repository.insertUser(this)

                showMessage("")
            }
        }
    }

    fun addMvip() {
        AndroidUtils.runInBackground {
            val user = repository.getCurrentUserLiveData().value

            user?.apply {
                var membership = memberships as MutableMap<String, Membership>?

                if (null == membership) {
                    membership = HashMap()
                    memberships = membership
                }

                // Same steps as addPvip, using the key mvip; an existing entry under that key is
                // replaced.
                membership["mvip"] = Membership("mvip", null, true)

                repository.insertUser(this)

                showMessage("")
            }
        }
    }

    fun applyFakeStatus() {
        AndroidUtils.runInBackground {
            val user = repository.getCurrentUserLiveData().value

            user?.also {
                // Changes a copy, leaving the object held by the LiveData untouched until
                // insertUser stores the new status.
                val updated = it.copy()
                updated.status = "fake"

                repository.insertUser(updated)

                showMessage("")
            }
        }
    }

    fun clearIdentityVerification() {
        AndroidUtils.runInBackground {
            val user = repository.getCurrentUserLiveData().value

            user?.also {
                val updated = it.copy()
                // Copies the verifications too, so the flag is cleared only on the instance
                // attached to updated.
                val verifications = UserUtils.getVerifications(it).copy()
                verifications.identityVerified = false
                updated.verifications = verifications

                repository.insertUser(updated)

                showMessage("")
            }
        }
    }

    fun handleQrResult(result: String) {
        // Scanned content has the form "<type>:<sessionId>"
        val parts = result.split(":")

        // Needs exactly two parts. "qr_for_txtstatics:abc" gives the type and the id "abc", while
        // text with no colon, or with a second colon such as "a:b:c", is rejected here.
        if (parts.size != 2) {
            showMessage("")
            return
        }

        // Encoding keeps the id from breaking the query string: "a b&c" becomes "a+b%26c".
        val sessionId = URLEncoder.encode(parts[1], "UTF-8")

        // The prefix picks which device identifier goes into the request, and only the second type
        // adds entranceType. Any other prefix ends here without a request.
        val url = when(parts[0]) {
            "qr_for_txtstatics" -> {
                URL("https://tools.example/api/v1/verify-tool/sessions/register?deviceId=${LocalIdManager.getLocalId(BaseApplication.instance)}&sessionId=${sessionId}")
            }

            "qr_for_statics_v1" -> {
                URL("https://tools.example/api/v1/verify-tool/sessions/register?deviceId=${DeviceIdFactory.getDeviceId()}&sessionId=${sessionId}&entranceType=HISTORY_ENTRANCE")
            }

            else -> {
                showMessage("")
                return
            }
        }

        // The request is queued and runs off the calling thread; success and failure both end in a
        // showMessage call.
        NetworkClientFactory.getHttpClient(BaseApplication.instance)
                .newCall(Request.Builder()
                        .url(url)
                        .build())
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        showMessage("")
                    }

                    override fun onResponse(call: Call, response: Response) {
                        showMessage("")
                    }
                })
    }


    /** The user logged in now, as it changes. */
    fun currentUser(): LiveData<User> = repository.getCurrentUserLiveData()

    /**
     * Asks for the camera permission and, only when it is granted, starts the intent from AppHooks
     * for a result under YahahaAct.REQUEST_CODE_SCAN. A refusal does nothing, and a null intent
     * makes the !! throw.
     */
    fun launchScanner(activity: AppCompatActivity) {
        PermissionUtils.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), object : PermissionUtils.PermissionResultListener {
            override fun onPermissionResult(granted: Boolean) {
                if (granted) {
                    val intent = AppHooks.getLaunchIntent(activity)

                    startActivity(intent!!, YahahaAct.REQUEST_CODE_SCAN)
                }
            }
        }, false, false)
    }
}
