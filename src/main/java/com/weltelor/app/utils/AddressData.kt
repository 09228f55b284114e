/*
 * Loads the bundled province and city tree from the address asset once, and holds the fixed option
 * lists, code-to-label maps and range tables that profile pickers read. Kotlin runs the object's
 * initializers in declaration order on first access. The asset is read and parsed with Gson, and
 * then the init block fills every lateinit table from that tree and from fixed literals. The
 * lookup functions turn codes into labels, falling back to the PLEASE_SELECT text or to null. The
 * BiMap tables map ids to names and back, and the Java-named getters hand out those same shared
 * instances.
 */
package com.weltelor.app.utils

import com.google.gson.reflect.TypeToken
import com.weltelor.x.network.JsonCodec
import com.garvolia.common.android.animation.BaseApplication

object AddressData {
    /**
     * This is read eagerly while the object initializes, so the first access to AddressData also
     * pays for the asset read. It must come before parsedProvinces, which parses this text.
     */
    private val addressJson = AssetReader().readAsset(BaseApplication.instance, "address.json")

    // Province list parsed from the bundled address asset
    private val parsedProvinces = JsonCodec.getGson().fromJson<ArrayList<Province>>(addressJson,
            object : TypeToken<List<Province>>() {

            }.type)

    val provinces: ArrayList<Province> get() = parsedProvinces

    /**
     * This is the same text that lookupGenderLabel, lookupIncome, lookupSalary and lookupAge
     * return when a code has no entry.
     */
    const val PLEASE_SELECT: String = "请选择"
    const val NONE_YET: String = "暂无"
    const val HAS_HOUSE = "有房"
    const val HAS_CAR = "有车"

    /**
     * These bound the generated pickers. The init block builds heightOptions and heightCodes from
     * HEIGHT_MIN..HEIGHT_MAX, and ageOptions and ageLabels from AGE_MIN..AGE_MAX, with both ranges
     * inclusive.
     */
    const val HEIGHT_MIN = 140
    const val HEIGHT_MAX = 210
    const val HEIGHT_DEFAULT = 165
    const val HEIGHT_LOWER_BOUND = 120
    const val HEIGHT_UPPER_BOUND = 250
    const val AGE_MIN = 18
    const val AGE_MAX = 50
    const val AGE_LOWER_BOUND = 17
    const val AGE_UPPER_BOUND = 101
    const val LEVEL_MIN = 0
    const val LEVEL_MAX = 7
    /**
     * INCOME_MIN and INCOME_MAX close the lowest and highest bands in rangeLabels.
     */
    const val INCOME_MIN = 0
    const val INCOME_MAX = 2000000

    /**
     * These private getters have no backing field, so each read returns whatever the matching
     * lateinit table holds. Reading one before init has assigned that table throws
     * UninitializedPropertyAccessException.
     */
    private val provinceCityTable: BiMap<String, String> get() = provinceNames
    private val cityProvinceTable: BiMap<String, String> get() = provinceNamesById
    private val regionTable: BiMap<String, String> get() = cityNamesById

    private val heightItems: ArrayList<String> get() = heightOptions
    private val ageItems: ArrayList<String> get() = ageOptions
    private val incomeItems: ArrayList<String> get() = incomeOptions
    private val educationItems: ArrayList<String> get() = educationOptions
    private val occupationItems: ArrayList<String> get() = jobOptions
    /**
     * A fresh ArrayList is built from the map values on every read, in the insertion order of
     * maritalStatusLabels.
     */
    private val maritalItems: ArrayList<String> get() = ArrayList(maritalStatusLabels.values)
    /**
     * This is also rebuilt on every read. Because zodiacSigns is a HashMap, these labels do not
     * come out in the order init lists them.
     */
    private val zodiacItems: ArrayList<String> get() = ArrayList(zodiacSigns.values.map { it.second })
    private val houseItems: ArrayList<String> get() = houseOptions
    private val carItems: ArrayList<String> get() = carOptions

    private val incomeLabels: LinkedHashMap<Int, String> get() = salaryLabels
    private val maritalLabels: LinkedHashMap<Int, String> get() = carLabels
    private val zodiacLabels: LinkedHashMap<Int, String> get() = ageLabels
    private val childrenLabels: LinkedHashMap<Int, String> get() = hobbyLabels
    private val occupationCodes: LinkedHashMap<String, Int> get() = industryCodes
    private val incomeRangeLabels: LinkedHashMap<Pair<Int, Int>, String> get() = rangeLabels
    private val incomeRanges: LinkedHashMap<Int, Pair<Int, Int>> get() = ageRanges
    private val educationCodes: LinkedHashMap<String, Int> get() = nameToCode
    private val maritalCodes: LinkedHashMap<String, Int> get() = heightCodes
    private val zodiacDateRanges: HashMap<String, Pair<Pair<Int, Int>, String>> get() = zodiacSigns

    const val NONE_LABEL = "暂无"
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
    /**
     * This is a nullable view of the same parsed list. When it is null, init falls back to an
     * empty list, so the id/name maps end up empty rather than unset.
     */
    val PROVINCES: ArrayList<Province>? get() = parsedProvinces

    lateinit var provinceTree: ArrayList<Province>

    lateinit var provinceNamesById: BiMap<String, String>

    lateinit var provinceNames: BiMap<String, String>

    lateinit var cityNamesById: BiMap<String, String>

    lateinit var heightOptions: ArrayList<String>

    lateinit var industryOptions: ArrayList<String>

    lateinit var ageOptions: ArrayList<String>

    lateinit var incomeOptions: ArrayList<String>

    lateinit var educationOptions: ArrayList<String>

    lateinit var jobOptions: ArrayList<String>

    lateinit var houseOptions: ArrayList<String>

    lateinit var carOptions: ArrayList<String>

    lateinit var hobbyOptions: ArrayList<String>

    lateinit var carLabels: LinkedHashMap<Int, String>

    lateinit var hobbyLabels: LinkedHashMap<Int, String>

    lateinit var occupationLabels: LinkedHashMap<Int, String>

    lateinit var salaryLabels: LinkedHashMap<Int, String>

    lateinit var ageLabels: LinkedHashMap<Int, String>

    lateinit var educationLabels: LinkedHashMap<Int, String>

    lateinit var nameToCode: LinkedHashMap<String, Int>

    lateinit var genderLabels: LinkedHashMap<String, String>

    lateinit var maritalStatusLabels: LinkedHashMap<String, String>

    lateinit var rangeLabels: LinkedHashMap<Pair<Int, Int>, String>

    lateinit var ageRanges: LinkedHashMap<Int, Pair<Int, Int>>

    lateinit var heightCodes: LinkedHashMap<String, Int>

    lateinit var industryCodes: LinkedHashMap<String, Int>

    lateinit var zodiacSigns: HashMap<String, Pair<Pair<Int, Int>, String>>

    /**
     * Integer division keeps the leading digits after adding one. For example, 110000 gives 110001
     * / 10000 = 11, so the result is "11", and 109999 also gives 11.
     */
    fun toAreaCode(value: Int): String {
        return ((value + 1) / 10000).toString()
    }

    /**
     * Walks ageRanges in insertion order and returns the one-based band of the first range whose
     * upper bound plus one is at least value. For example, 5001 ≤ 5000 + 1 gives band 1, and 7000
     * gives band 2. A value above INCOME_MAX + 1 matches nothing and returns 0.
     */
    fun getRangeIndexPlusOne(value: Int): Int {
        for ((key, value2) in ageRanges) {
            if (value <= value2.second + 1) {
                return key + 1
            }
        }
        return 0
    }

    /**
     * Uses the same walk but returns the zero-based key, so 7000 gives 1. A value above INCOME_MAX
     * + 1 also returns 0, which is the same result as any value in the first band.
     */
    fun getRangeIndex(value: Int): Int {
        for ((key, value2) in ageRanges) {
            if (value <= value2.second + 1) {
                return key
            }
        }
        return 0
    }

    /**
     * The keys are the marital_* codes set in init, and an unknown or null code returns null.
     */
    fun lookupMaritalStatus(code: String?): String? = maritalStatusLabels[code]

    /**
     * Falls back to the PLEASE_SELECT text for null or for any code other than male and female.
     */
    fun lookupGenderLabel(code: String?): String {
        return genderLabels[code] ?: "请选择"
    }

    // Codes below 3 all share the label of code 1.
    fun lookupEducation(code: Int?): String? = if (code != null) {
        // A null code returns null, and so does any code of 3 or above that has no entry, such as
        // 7. A code of 2 or 0 returns the code-1 label.
        if (code < 3) educationLabels[1] else educationLabels[code]
    } else null

    /**
     * Reads occupationLabels, which is keyed 0 to 4; null or any other code returns the
     * PLEASE_SELECT text.
     */
    fun lookupIncome(code: Int?): String {
        return occupationLabels[code] ?: "请选择"
    }

    /**
     * salaryLabels is keyed 0 to 4, and any other code returns the fallback text.
     */
    fun lookupSalary(code: Int?): String {
        return salaryLabels[code] ?: "请选择"
    }

    /**
     * ageLabels only has keys from AGE_MIN to AGE_MAX, so 17 or 51 returns the fallback text.
     */
    fun lookupAge(code: Int?): String {
        return ageLabels[code] ?: "请选择"
    }

    /**
     * Creates a new map on every call. Its keys 1 to 4 line up with those of buildPhotoTips, so
     * the same key pairs a tag with its tip.
     */
    fun buildLifestyleTags(): BiMap<Int, String> = BiMap<Int, String>().apply {
        put(1, "日常生活")
        put(2, "兴趣爱好")
        put(3, "旅行经历")
        put(4, "家有萌宠")
    }

    fun buildPhotoTips(): BiMap<Int, String> = BiMap<Int, String>().apply {
        put(1, "用照片展示我的日常")
        put(2, "用照片介绍我的爱好")
        put(3, "来一张好看的旅行照")
        put(4, "分享我家宠物的可爱瞬间")
    }

    /**
     * Keys each province by its id, and a null list yields an empty map. The init block uses this
     * for both provinceNames and provinceNamesById, so the two maps hold the same pairs.
     */
    fun buildProvinceNameMap(provinces: List<Province>?): BiMap<String, String> = BiMap<String, String>().apply {
        provinces?.forEach { province ->
            put(province.id, province.name)
        }
    }

    /**
     * Flattens the cities of every province into one id-to-name map, and a null list yields an
     * empty map.
     */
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
            // For "110105" the key is "11". A code shorter than two characters makes substring
            // throw, which lands in the catch.
            provinceNames.getValue(code?.substring(0, 2))
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * Reads by city id from the map built by buildCityNameMap, while lookupCityId goes the other
     * way over the same map.
     */
    fun lookupCityName(code: String?): String? = cityNamesById.getValue(code)

    fun lookupCityId(name: String?): String? = cityNamesById.getKey(name)

    /**
     * This is the reverse lookup, from a province name to its id.
     */
    fun lookupProvinceId(name: String?): String? = provinceNamesById.getKey(name)

    /**
     * Filled once here, when AddressData is first accessed, from the parsed address asset and the
     * fixed option lists.
     */
    init {
        // The province tree must be assigned first, because the three id/name maps are built from
        // it.
        provinceTree = PROVINCES ?: ArrayList()
        provinceNames = buildProvinceNameMap(provinceTree)
        cityNamesById = buildCityNameMap(provinceTree)
        provinceNamesById = buildProvinceNameMap(provinceTree)

        // Both ranges are inclusive, giving 71 height entries from "140cm" to "210cm" and 33 age
        // entries from "18岁" to "50岁".
        heightOptions = ArrayList((HEIGHT_MIN..HEIGHT_MAX).map { "${it}cm" })
        ageOptions = ArrayList((AGE_MIN..AGE_MAX).map { "${it}岁" })
        industryOptions = arrayListOf("互联网", "金融", "教育", "医疗", "公务员", "制造业", "服务业", "自由职业", "学生", "其他")
        incomeOptions = arrayListOf("月入5千以下", "月入5千-1万", "月入1-2万", "月入2-5万", "月入5万以上")
        educationOptions = arrayListOf("大专", "本科", "硕士", "博士")
        jobOptions = arrayListOf("程序员", "设计师", "教师", "医生", "律师", "销售", "公务员", "创业者")
        houseOptions = arrayListOf(HAS_HOUSE, "租房", "和家人住")
        carOptions = arrayListOf("温柔", "善良", "顾家", "独立", "开朗", "知性", "爱笑", "孝顺")
        hobbyOptions = arrayListOf("旅行", "电影", "音乐", "运动", "美食", "阅读", "摄影", "宠物")

        carLabels = linkedMapOf(2 to HAS_CAR, 1 to NONE_YET)
        hobbyLabels = linkedMapOf(1 to "旅行", 2 to "电影", 3 to "音乐", 4 to "运动", 5 to "美食", 6 to "阅读", 7 to "摄影", 8 to "宠物")
        occupationLabels = linkedMapOf(0 to "5千以下", 1 to "5千-1万", 2 to "1-2万", 3 to "2-5万", 4 to "5万以上")
        salaryLabels = linkedMapOf(0 to "5千以下", 1 to "5千-1万", 2 to "1-2万", 3 to "2-5万", 4 to "5万以上")
        ageLabels = LinkedHashMap<Int, String>().apply { for (age in AGE_MIN..AGE_MAX) put(age, "${age}岁") }
        educationLabels = linkedMapOf(1 to "高中及以下", 3 to "大专", 4 to "本科", 5 to "硕士", 6 to "博士")
        // Inverts educationLabels, so it must come after that map. For example, the code-4 label
        // maps back to 4.
        nameToCode = LinkedHashMap<String, Int>().apply { educationLabels.forEach { (code, name) -> put(name, code) } }
        genderLabels = linkedMapOf("male" to "男", "female" to "女")
        maritalStatusLabels = linkedMapOf("marital_single" to "未婚", "marital_divorced" to "离异", "marital_widowed" to "丧偶")
        rangeLabels = linkedMapOf(
            Pair(INCOME_MIN, 5000) to "5千以下",
            Pair(5000, 10000) to "5千-1万",
            Pair(10000, 20000) to "1-2万",
            Pair(20000, 50000) to "2-5万",
            Pair(50000, INCOME_MAX) to "5万以上"
        )
        // Numbers the rangeLabels bands 0 to 4 in insertion order, which is what getRangeIndex and
        // getRangeIndexPlusOne walk. rangeLabels must be filled first.
        ageRanges = LinkedHashMap<Int, Pair<Int, Int>>().apply { rangeLabels.keys.forEachIndexed { i, range -> put(i, range) } }
        // Maps each heightOptions string back to its number, for example "165cm" to 165.
        heightCodes = LinkedHashMap<String, Int>().apply { for (h in HEIGHT_MIN..HEIGHT_MAX) put("${h}cm", h) }
        // Each industryOptions entry maps to its position, so this must come after that list. The
        // first entry maps to 0.
        industryCodes = LinkedHashMap<String, Int>().apply { industryOptions.forEachIndexed { i, name -> put(name, i) } }
        // A HashMap keyed by sign name, where each value pairs two numbers with a label. Its
        // iteration order is unspecified.
        zodiacSigns = hashMapOf(
            "aries" to Pair(Pair(3, 21), "白羊座"),
            "taurus" to Pair(Pair(4, 20), "金牛座"),
            "gemini" to Pair(Pair(5, 21), "双子座"),
            "cancer" to Pair(Pair(6, 22), "巨蟹座"),
            "leo" to Pair(Pair(7, 23), "狮子座"),
            "virgo" to Pair(Pair(8, 23), "处女座"),
            "libra" to Pair(Pair(9, 23), "天秤座"),
            "scorpio" to Pair(Pair(10, 24), "天蝎座"),
            "sagittarius" to Pair(Pair(11, 23), "射手座"),
            "capricorn" to Pair(Pair(12, 22), "摩羯座"),
            "aquarius" to Pair(Pair(1, 20), "水瓶座"),
            "pisces" to Pair(Pair(2, 19), "双鱼座")
        )
    }

    /** The education labels by code, as the education picker reads them. */
    val SET_EDUCATION: LinkedHashMap<Int, String> get() = educationLabels

    /** Read under Java-style names by the pickers and listeners. */
    @JvmName("provincesList")
    fun getProvinces(): List<Province> = provinceTree

    /**
     * Like the other getters here, this returns the live table rather than a copy. A caller that
     * changes it changes what every later lookup and picker sees.
     */
    @JvmName("rangeLabelsList")
    fun getRangeLabels(): LinkedHashMap<Pair<Int, Int>, String> = rangeLabels

    @JvmName("zodiacSignsList")
    fun getZodiacSigns(): HashMap<String, Pair<Pair<Int, Int>, String>> = zodiacSigns

    @JvmName("ageOptionsList")
    fun getAgeOptions(): ArrayList<String> = ageOptions

    @JvmName("heightOptionsList")
    fun getHeightOptions(): ArrayList<String> = heightOptions

    @JvmName("incomeOptionsList")
    fun getIncomeOptions(): ArrayList<String> = incomeOptions

    @JvmName("educationOptionsList")
    fun getEducationOptions(): ArrayList<String> = educationOptions

    @JvmName("jobOptionsList")
    fun getJobOptions(): ArrayList<String> = jobOptions

    @JvmName("houseOptionsList")
    fun getHouseOptions(): ArrayList<String> = houseOptions

    @JvmName("carOptionsList")
    fun getCarOptions(): ArrayList<String> = carOptions

    @JvmName("hobbyOptionsList")
    fun getHobbyOptions(): ArrayList<String> = hobbyOptions

    @JvmName("industryOptionsList")
    fun getIndustryOptions(): ArrayList<String> = industryOptions
}
