/*
 * Checks that a view model created through ViewModelFactory posts its message, start-activity and
 * finish requests to the XVM passed to the factory.
 */
package com.weltelor.x.base

import android.content.Intent
import android.os.Looper
import com.weltelor.x.base.vm.ViewModelFactory
import com.weltelor.x.login.account.forget.reset.ResetPasswordViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewModelFactoryTest {

    @Test
    fun viewModelsFromTheFactoryPostTheirRequestsToTheScreensXvm() {
        val xvm = XVM()
        val vm = ViewModelFactory(xvm).create(ResetPasswordViewModel::class.java)

        // A 16-character input yields the limit message checked below.
        vm.validateInput("a".repeat(16))
        val intent = Intent("open")
        vm.startActivity(intent)
        vm.finishAct()
        // The requests arrive as posted LiveData values; idling the main looper delivers them
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("最大字数为16字", xvm.messageData.value)
        assertSame(intent, xvm.startActivityResult.value!!.first)
        assertNull(xvm.startActivityResult.value!!.second)
        // No result code: the screen just finishes.
        assertEquals(Pair<Int?, Intent?>(null, null), xvm.activityResult.value)
    }
}
