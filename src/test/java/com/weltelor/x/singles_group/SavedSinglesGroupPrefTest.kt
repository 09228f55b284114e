/*
 * Checks that SavedSinglesGroupPref keeps one saved SinglesGroup per user id, read back through a
 * fresh instance, and that saved text which does not parse reads back as null.
 */
package com.weltelor.x.singles_group

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.weltelor.x.singles_group.data.SavedSinglesGroupPref
import com.weltelor.x.singles_group.data.SinglesGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedSinglesGroupPrefTest {

    @Test
    fun eachUserKeepsOwnGroup_andUnreadableTextReadsAsNone() {
        SavedSinglesGroupPref(11).set(SinglesGroup(chiefID = 11, singles = mutableListOf()))

        assertEquals(11L, SavedSinglesGroupPref(11).get()!!.chiefID)
        // User 12 never saved anything, so its read is null.
        assertNull(SavedSinglesGroupPref(12).get())

        // Writes broken text straight into the preference file under user 13's key, and commit()
        // finishes before the read below.
        RuntimeEnvironment.getApplication()
            .getSharedPreferences("saved_singles_group_pref", Context.MODE_PRIVATE)
            .edit().putString("13_saved_singles_group", "{not json").commit()
        assertNull(SavedSinglesGroupPref(13).get())
    }
}
