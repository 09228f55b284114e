/*
 * Checks House by ownType: 2 describes as "有房" and has a house, 1 describes as "暂无" and has none,
 * and ownType 0 or a null House describes as null.
 */
package com.weltelor.x.db.user.profile

import com.weltelor.x.db.user.House
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HouseOwnershipTest {

    @Test
    fun houseTextFollowsOwnType() {
        assertEquals("有房", House(ownType = 2, houseAddress = null).describeHouse())
        assertEquals("暂无", House(ownType = 1).describeHouse())
        assertNull(House(ownType = 0).describeHouse())
        assertNull((null as House?).describeHouse())
        assertTrue(House(ownType = 2).hasHouse())
        assertFalse(House(ownType = 1).hasHouse())
    }
}
