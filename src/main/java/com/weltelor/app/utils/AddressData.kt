package com.weltelor.app.utils

import com.google.gson.reflect.TypeToken
import com.weltelor.x.network.GsonProvider
import com.garvolia.common.android.animation.BaseApplication

object AddressData {
    /**
     * Runs on first access of AddressData, so BaseApplication.instance must already be set by
     * then.
     */
    private val addressJson = AssetReader().readAsset(BaseApplication.instance, "address.json")

    // Province list parsed from the bundled address asset
    private val parsedProvinces = GsonProvider.get().fromJson<ArrayList<Province>>(addressJson,
            object : TypeToken<List<Province>>() {

            }.type)

    private val provinces: ArrayList<Province>

    const val PLEASE_SELECT: String = "请选择"
    const val NONE_YET: String = "暂无"
    const val HAS_HOUSE = "有房"
    const val HAS_CAR = "有车"

    /**
     * The selectable range HEIGHT_MIN..HEIGHT_MAX (140..210) lies strictly inside the wider bounds
     * 120..250.
     */
    const val HEIGHT_MIN = 140
    const val HEIGHT_MAX = 210
    const val HEIGHT_DEFAULT = 165
    const val HEIGHT_LOWER_BOUND = 120
    const val HEIGHT_UPPER_BOUND = 250
    const val AGE_MIN = 18
    const val AGE_MAX = 50
    /**
     * One below AGE_MIN and well above AGE_MAX, so both bounds fall outside the selectable 18..50
     * range.
     */
    const val AGE_LOWER_BOUND = 17
    const val AGE_UPPER_BOUND = 101
    const val LEVEL_MIN = 0
    const val LEVEL_MAX = 7
    const val INCOME_MIN = 0
    const val INCOME_MAX = 2000000

    private val provinceCityTable: LookupTable<String, String>
    private val cityProvinceTable: LookupTable<String, String>
    private val regionTable: LookupTable<String, String>

    private val heightItems: ArrayList<String>
    private val ageItems: ArrayList<String>
    private val incomeItems: ArrayList<String>
    private val educationItems: ArrayList<String>
    private val occupationItems: ArrayList<String>
    private val maritalItems: ArrayList<String>
    private val zodiacItems: ArrayList<String>
    private val houseItems: ArrayList<String>
    private val carItems: ArrayList<String>

    /**
     * LinkedHashMap keeps insertion order, so these maps iterate in the order their entries were
     * added.
     */
    private val incomeLabels: LinkedHashMap<Int, String>
    private val educationLabels: LinkedHashMap<Int, String>
    private val occupationLabels: LinkedHashMap<Int, String>
    private val maritalLabels: LinkedHashMap<Int, String>
    private val zodiacLabels: LinkedHashMap<Int, String>
    private val childrenLabels: LinkedHashMap<Int, String>
    private val occupationCodes: LinkedHashMap<String, Int>
    private val provinceNames: LinkedHashMap<String, String>
    private val cityNames: LinkedHashMap<String, String>
    /**
     * Keyed by a (low, high) pair, the reverse direction of incomeRanges.
     */
    private val incomeRangeLabels: LinkedHashMap<Pair<Int, Int>, String>
    private val incomeRanges: LinkedHashMap<Int, Pair<Int, Int>>
    private val educationCodes: LinkedHashMap<String, Int>
    private val maritalCodes: LinkedHashMap<String, Int>
    private val zodiacDateRanges: HashMap<String, Pair<Pair<Int, Int>, String>>
}
