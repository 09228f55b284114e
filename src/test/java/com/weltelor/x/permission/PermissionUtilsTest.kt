/*
 * Tests PermissionUtils.requestPermissions for the camera permission on a plain AppCompat
 * activity. request starts the call and returns a getter for the later result. answer plays the
 * system's reply to the last recorded request, and the looper is idled after each step so posted
 * work runs. A grant reaches the listener as true and a refusal as false. A second request after a
 * refusal calls onRationaleShown and shows a dialog.
 */
package com.weltelor.x.permission

import android.Manifest
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionUtilsTest {

    private fun activity(): AppCompatActivity {
        // The camera permission and its group, as a phone's package manager knows them.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addPermissionInfo(
            PermissionInfo().apply { name = Manifest.permission.CAMERA; group = "android.permission-group.CAMERA" })
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // Set before setup, because AppCompatActivity needs an AppCompat theme by the time
        // onCreate builds its views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        return controller.setup().get()
    }

    /**
     * Set by onRationaleShown; JUnit makes a new instance per test, so it starts false each time.
     */
    private var settingsGuideShown = false

    private fun request(act: AppCompatActivity, repeatable: Boolean): () -> Boolean? {
        var result: Boolean? = null
        PermissionUtils.requestPermissions(act, arrayOf(Manifest.permission.CAMERA),
            object : PermissionUtils.PermissionResultListener {
                override fun onPermissionResult(grant: Boolean) {
                    result = grant
                }

                override fun onRationaleShown() {
                    settingsGuideShown = true
                }
            }, false, repeatable)
        shadowOf(Looper.getMainLooper()).idle()
        // The result only comes after answer, so the lambda reads it when called; null means no
        // result yet.
        return { result }
    }

    private fun answer(act: AppCompatActivity, grant: Boolean) {
        val asked = shadowOf(act).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The grant is also made on the shadow app, so a later check of the permission agrees with
        // the result delivered.
        if (grant) shadowOf(act.application).grantPermissions(Manifest.permission.CAMERA)
        // Sent with the recorded request code, so it matches the pending request.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSystemIsAskedAndItsGrantIsReported() {
        val act = activity()
        val result = request(act, repeatable = false)

        answer(act, grant = true)

        assertEquals(true, result())
    }

    @Test
    fun aRefusalEndsANonRepeatableRequest() {
        val act = activity()
        val result = request(act, repeatable = false)

        answer(act, grant = false)

        assertEquals(false, result())
    }

    @Test
    fun aGroupRefusedBefore_isSentToTheSettingsGuide() {
        val act = activity()
        // The first request is refused before a second is made for the same permission.
        answer(act.also { request(it, repeatable = false) }, grant = false)

        request(act, repeatable = false)

        assertTrue(settingsGuideShown)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
