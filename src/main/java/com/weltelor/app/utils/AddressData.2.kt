package com.weltelor.app.utils

import com.google.gson.reflect.TypeToken
import com.weltelor.x.network.JsonCodec
import com.garvolia.common.android.animation.BaseApplication

object AddressData {
    const val PLEASE_SELECT = "请选择"
    const val NONE_LABEL = "暂无"
    const val HAS_HOUSE = "有房"
    const val HAS_CAR = "有车"
    const val HEIGHT_LOW_CM = 140
    const val HEIGHT_HIGH_CM = 210
    const val DEFAULT_HEIGHT = 165
    const val HEIGHT_SHORT_CM = 120
    const val HEIGHT_MAX_CM = 250
    const val MIN_AGE = 18
    const val AGE_MID = 50
    const val AGE_YOUNG = 17
    const val MAX_AGE = 101
    const val NO_SELECTION = 0
    const val DEFAULT_CODE = 7
    const val ZERO_VALUE = 0
    const val INCOME_MAX = 2000000
    val addressJson = AssetReader().readAsset(BaseApplication.instance, "address.json")
    /**
     * Parsed once from the bundled asset, when AddressData is first accessed.
     */
    val PROVINCES = JsonCodec.getGson().fromJson<ArrayList<Province>>(addressJson, object : TypeToken<List<Province>>() {}.type)
    /**
     * Reading any lateinit field below before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var provinceTree: ArrayList<Province>

    lateinit var cityNames: BiMap<String, String>

    lateinit var provinceNames: BiMap<String, String>

    lateinit var districtNames: BiMap<String, String>

    lateinit var heightOptions: ArrayList<String>

    lateinit var weightOptions: ArrayList<String>

    lateinit var ageOptions: ArrayList<String>

    lateinit var incomeOptions: ArrayList<String>

    lateinit var educationOptions: ArrayList<String>

    lateinit var jobOptions: ArrayList<String>

    lateinit var houseOptions: ArrayList<String>

    lateinit var carOptions: ArrayList<String>

    lateinit var hobbyOptions: ArrayList<String>

    lateinit var lookingForLabels: LinkedHashMap<Int, String>

    lateinit var hobbyLabels: LinkedHashMap<Int, String>

    lateinit var occupationLabels: LinkedHashMap<Int, String>

    lateinit var salaryLabels: LinkedHashMap<Int, String>

    lateinit var ageLabels: LinkedHashMap<Int, String>

    lateinit var educationLabels: LinkedHashMap<Int, String>

    lateinit var nameToCode: LinkedHashMap<String, Int>

    lateinit var areaNames: LinkedHashMap<String, String>

    lateinit var areaCodes: LinkedHashMap<String, String>

    lateinit var rangeLabels: LinkedHashMap<Pair<Int, Int>, String>

    lateinit var ageRanges: LinkedHashMap<Int, Pair<Int, Int>>

    lateinit var heightCodes: LinkedHashMap<String, Int>

    lateinit var weightCodes: LinkedHashMap<String, Int>

    lateinit var codeDetails: HashMap<String, Pair<Pair<Int, Int>, String>>

    fun toAreaCode(value: Int): String {
        // Integer division after adding one: 119999 gives 12 and 110000 gives 11.
        return ((value + 1) / 10000).toString()
    }

    fun getRangeIndexPlusOne(value: Int): Int {
        for ((key, value2) in ageRanges) {
            // Ranges are scanned in insertion order and the first whose upper bound plus one is at
            // least value wins, so with (18, 25) first, a value of 26 matches it. Returns 0 when
            // nothing matches or ageRanges is empty.
            if (value <= value2.second + 1) {
                return key + 1
            }
        }
        return 0
    }

    fun getRangeIndex(value: Int): Int {
        for ((key, value2) in ageRanges) {
            // Same scan as getRangeIndexPlusOne, but returns the key unchanged.
            if (value <= value2.second + 1) {
                return key
            }
        }
        return 0
    }

    fun lookupAreaCode(name: String?): String? = areaCodes[name]

    fun lookupAreaName(code: String?): String {
        // A null or unknown code falls back to the same text as PLEASE_SELECT.
        return areaNames[code] ?: "请选择"
    }

    // Codes below 3 all share the label of code 1.
    fun lookupEducation(code: Int?): String? = if (code != null) {
        if (code < 3) educationLabels[1] else educationLabels[code]
    } else null

    fun lookupIncome(code: Int?): String {
        return occupationLabels[code] ?: "请选择"
    }

    fun lookupSalary(code: Int?): String {
        return salaryLabels[code] ?: "请选择"
    }

    fun lookupAge(code: Int?): String {
        return ageLabels[code] ?: "请选择"
    }

    fun buildLifestyleTags(): BiMap<Int, String> = BiMap<Int, String>().apply {
        put(1, "日常生活")
        put(2, "兴趣爱好")
        put(3, "旅行经历")
        put(4, "家有萌宠")
    }

    /**
     * Keys 1 to 4 match those of buildLifestyleTags.
     */
    fun buildPhotoTips(): BiMap<Int, String> = BiMap<Int, String>().apply {
        put(1, "用照片展示我的日常")
        put(2, "用照片介绍我的爱好")
        put(3, "来一张好看的旅行照")
        put(4, "分享我家宠物的可爱瞬间")
    }

    fun buildProvinceNameMap(provinces: List<Province>?): BiMap<String, String> = BiMap<String, String>().apply {
        // A null list yields an empty map.
        provinces?.forEach { province ->
            put(province.id, province.name)
        }
    }

    fun buildCityNameMap(provinces: List<Province>?): BiMap<String, String> = BiMap<String, String>().apply {
        provinces?.forEach { province ->
            province.cities.forEach { city ->
                put(city.id, city.name)
            }
        }
    }

    // Looks up the name by the first two characters of the code; any failure yields null.
    fun lookupProvinceName(code: String?): String? {
        return try {
            // For example, "310101" looks up "31". A code shorter than two characters throws here
            // and so yields null.
            provinceNames.getValue(code?.substring(0, 2))
        } catch (ignored: Throwable) {
            null
        }
    }

    fun lookupCityName(code: String?): String? = districtNames.getValue(code)

    fun lookupDistrictName(code: String?): String? = districtNames.getKey(code)

    fun lookupTownName(code: String?): String? = cityNames.getKey(code)
}
