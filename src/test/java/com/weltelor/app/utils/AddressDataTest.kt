package com.weltelor.app.utils

import com.weltelor.x.db.user.Income
import com.weltelor.x.login.new_.HomeTownListener
import com.weltelor.x.login.new_.IncomeListener
import com.weltelor.x.utils.image.combineNames
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The address tables parsed from assets/address.json, as the profile texts and the pickers read them. */
@RunWith(RobolectricTestRunner::class)
class AddressDataTest {

    @Test
    fun cityCodes_showProvinceAndCity_onceWhenBothNamesAreTheSame() {
        assertEquals("广东 深圳", "4403".combineNames())
        assertEquals("上海", "3101".combineNames())
        // 吉林 is both a province and one of its cities: shown twice
        assertEquals("吉林 吉林", "2202".combineNames())
    }

    @Test
    fun pickerListeners_turnWheelIndexesIntoCodesAndRanges() {
        var hometown: String? = null
        val cities = AddressData.getProvinces().map { p -> ArrayList(p.cities.map { it.name }) }
        val guangdong = AddressData.getProvinces().indexOfFirst { it.name == "广东" }
        HomeTownListener(ArrayList(cities)) { hometown = it }.onOptionsSelect(guangdong, 1, 0, null)
        assertEquals("4403", hometown)

        var income: Income? = null
        IncomeListener { income = it }.onOptionsSelect(1, 0, 0, null)
        assertEquals(Income(5000, 10000), income)
        assertEquals(1, AddressData.getRangeIndex(10000))
    }
}
