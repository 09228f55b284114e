package com.weltelor.x.app

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import com.weltelor.app.R
import com.mm.rifle.CrashHandlerManager
import com.mm.rifle.Rifle
import com.weltelor.oneid.OneIdStorage
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.login.account.login.authcode.verity.AuthCodeLoginAct
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.setting.account.LogoutAccountAct
import com.weltelor.x.statistics.track.OneIdManager
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StandInBackend
import java.util.concurrent.TimeUnit

/** The library services XApp starts: statistics upload (under the signed-in user), Rifle's crash records and the device's OneID. */
@RunWith(RobolectricTestRunner::class)
class XAppServicesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startSetsOneId_recordsCaughtCrash_andUploadsAppEventsUnderTheSignedInUser() {
        assertTrue(OneIdManager.getOneId().matches(Regex("[A-Z]{8,16}")))
        assertEquals(OneIdStorage.getOneId(), OneIdManager.getOneId())

        val before = CrashHandlerManager.getInstance().listRecords().size
        try {
            throw IllegalStateException("caught in settings")
        } catch (e: IllegalStateException) {
            Rifle.reportException(e)
        }
        waitUntil {
            CrashHandlerManager.getInstance().listRecords().drop(before)
                .any { record -> record.walk().any { it.isFile && it.readText().contains("caught in settings") } }
        }

        // the app was started before the test pointed it at the stand-in: the upload URL follows the
        // environment once a user with a profile is signed in (XApp.onAppForeground), as at a phone's start
        val server = Backend.connect()
        val me = Backend.loginWithProfile("13809000011", User(info = Info(name = "Tao", gender = "male", age = 29)))
        AccountRepository.logout()
        codeLogin("13809000011")
        Robolectric.buildActivity(LogoutAccountAct::class.java, LogoutAccountAct.createIntent(app)).setup()
        assertEquals("$me", uidOfTheBatchWith(server) { it.optString("eid") == "e_account_logout_reason_cell" && it.optString("pid") == "p_account_logout" })

        AccountRepository.logout()
        Robolectric.buildActivity(WelcomeAct::class.java, WelcomeAct.createIntent(app, true)).setup()
        assertEquals("", uidOfTheBatchWith(server) { it.optString("tt") == "pv" && it.optString("pid") == "p_landingpage" })
    }

    /** Types the code sent to [phone] on the code screen, as the app logs a user in. */
    private fun codeLogin(phone: String) {
        AccountRepository.sendAuthCode("86", phone).await()
        val login = Robolectric.buildActivity(AuthCodeLoginAct::class.java,
            AuthCodeLoginAct.createIntent(app, AuthCodeLoginAct.FROM_PHONE_NUMBER_LOGIN, "86", phone)).setup().get()
        login.findViewById<ViewGroup>(R.id.codeInputView).let { input -> (0 until input.childCount).map { input.getChildAt(it) } }
            .filterIsInstance<EditText>().single().setText(AccountRepository.getDebugAuthCodes(phone).await().last().smsCode)
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); shadowOf(app).nextStartedActivity != null }
    }

    /** The user ("uid") of the batch that carried the event [which], once the statistics thread uploaded it on its timer. */
    private fun uidOfTheBatchWith(server: StandInBackend, which: (JSONObject) -> Boolean): String {
        var batch: JSONObject? = null
        waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            batch = server.statistics().batches.firstOrNull { b -> b.getJSONArray("evs").let { evs -> (0 until evs.length()).any { which(evs.getJSONObject(it)) } } }
            batch != null
        }
        return batch!!.getJSONObject("user").optString("uid")
    }
}
