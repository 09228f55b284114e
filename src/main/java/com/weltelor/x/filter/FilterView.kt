/*
 * Shows a panel of match-search filters, puts a bound Search into each row's text and selected
 * state, and lets the user change each filter through a picker dialog. Data comes in through
 * bindSearch, which calls one private setter per filter. A tap opens a picker that reads its start
 * position from the stored search. A selection runs the matching setter and then the matching
 * FilterListener callback. Most pickers check the isVip flag and open the VIP dialog instead, but
 * age and height do not. Range filters share buildOptionPairs for their two-column picker data and
 * mark open ends with sentinel numbers.
 */
package com.weltelor.x.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.db.setting.Search
import com.weltelor.x.db.setting.SearchAge
import com.weltelor.x.db.setting.SearchEducation
import com.weltelor.x.db.setting.SearchHeight
import com.weltelor.x.db.setting.SearchIncome
import com.weltelor.x.db.setting.maxEducationLevel
import com.weltelor.x.db.setting.minEducationLevel
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.CAR_FILTER
import com.weltelor.app.utils.FILTER_EDUCATION
import com.weltelor.app.utils.FILTER_INCOME_LEFT
import com.weltelor.app.utils.FILTER_INCOME_RIGHT
import com.weltelor.app.utils.HOUSE_FILTER
import com.weltelor.app.utils.MaritalStatus_FILTER
import com.weltelor.app.utils.carName
import com.weltelor.app.utils.AddressData.educationLabels
import com.weltelor.app.utils.houseName
import com.weltelor.x.utils.image.applyColorSpan
import com.weltelor.x.utils.image.resolveCityName
import com.weltelor.app.utils.incomeInTenThousands
import com.weltelor.app.utils.incomeOptionIndex
import com.weltelor.app.utils.maritalStatusName
import com.weltelor.x.view.PickerDialogs
import com.weltelor.vip.VipPurchaseDialog
import com.garvolia.common.android.j.prefs.BooleanPreference
import kotlinx.android.synthetic.main.view_filter.view.*
import kotlin.math.max

/**
 * Compound view inflated from view_filter; the row views used in init come from the synthetic
 * import of that layout.
 */
class FilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Each callback fires once per user change, after the matching setter has already updated the
     * row text.
     */
    interface FilterListener {
        fun onAgeChanged(age: SearchAge)
        fun onHeightChanged(height: SearchHeight)
        fun onIncomeChanged(income: SearchIncome)
        fun onHouseChanged(house: Int)
        fun onEducationChanged(education: SearchEducation)
        fun onResidenceChanged(residence: String)
        fun onSameCityChanged(sameCity: Boolean)
        fun onMaritalStatusChanged(maritalStatus: Int)
        fun onCarChanged(car: Int)
        fun onHometownChanged(hometown: String)
    }

    /**
     * Must be assigned before the user picks any value or toggles the same-city switch, since
     * every selection path calls it directly and reading an unassigned lateinit throws.
     */
    lateinit var listener: FilterListener
    /**
     * Last object passed to bindSearch; pickers read their opening positions from it, and a picker
     * selection does not update it, so reopening a picker starts from the bound value.
     */
    private var search: Search? = null

    /**
     * Checked on each tap; false opens the VIP dialog instead of the picker for every filter
     * except age and height.
     */
    private var isVip: Boolean = false

    /**
     * Sentinel label shared by rows and picker lists; setters compare against it to decide
     * isSelected, and picker callbacks map it back to that filter's numeric sentinel.
     */
    private val unlimitedText = "不限"
    /**
     * Set to true on the first tap of the age row; once true, setAge writes its text even for an
     * unlimited range. The height flag plays the same role for setHeight.
     */
    private var ageSelectSubject = BooleanPreference("saveAgeSelectClicked", false)
    private var heightSelectSubject = BooleanPreference("saveHeightSelectClicked", false)
    init {
        LayoutInflater.from(context).inflate(R.layout.view_filter, this, true)
        filterAgeRL.setOnClickListener {
            showAgePicker()
            ageSelectSubject.set(true)
            // Clears the row's drawables at once; setAge clears them only when a range is set or
            // this flag is true.
            ageSelected.setCompoundDrawables(null, null, null, null)
        }
        filterHeightRL.setOnClickListener {
            showHeightPicker()
            heightSelectSubject.set(true)
        }
        filterResidenceRL.setOnClickListener {
            showResidencePicker()
        }
        // Every checked change comes through here, including ones made in code.
        searchSameCitySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            setSameCityChecked(isChecked)
        }

        filterMaritalStatusRL.setOnClickListener {
            showMaritalPicker()
        }
        filterIncomeRL.setOnClickListener {
            showIncomePicker()
        }
        filterHouseRL.setOnClickListener {
            showHousePicker()
        }
        filterEduRL.setOnClickListener {
            showEducationPicker()
        }

        filterCarRL.setOnClickListener {
            showCarPicker()
        }
        filterHometownRL.setOnClickListener {
            showHometownPicker()
        }

        // Colors the VIP part of the upgrade hint red.
        upgradeVipText.applyColorSpan("| 升级VIP可使用", "VIP", R.color.text_color_red)
    }

    /**
     * Only stores the flag; rows already shown are not redrawn, and the value applies from the
     * next tap.
     */
    fun setIsVip(isVip: Boolean) {
        this.isVip = isVip
    }

    /**
     * 填充数据
     */
    fun bindSearch(search: Search?) {
        // Stored first so later picker taps can set their opening positions; each setter below
        // accepts null and then shows the unlimited label, except residence, which falls back to
        // the user's location.
        this.search = search
        /*年龄*/
        setAge(search?.searchAge)
        /*身高*/
        setHeight(search?.searchHeight)
        /*收入*/
        setIncome(search?.searchIncome)
        /*房子*/
        setHouse(search?.searchHouse)
        /*学历*/
        setEdu(search?.searchEducation)

        /*城市*/
        setResidence(search?.searchResidence)
        /*同城*/
        setSameCitySwitch(search?.searchSameCity)
        /*婚姻状况*/
        setMaritalStatus(search?.searchMaritalStatus)
        /*车辆*/
        setCar(search?.searchCar)
        /*老家*/
        setHometown(search?.searchHometown)
    }

    /**
     * Formats the range using 17 and 101 as open-end sentinels, e.g. (17, 30) gives 30岁及以下, (25,
     * 101) gives 25岁及以上, (20, 30) gives 20-30岁; a missing end leaves the unlimited label.
     */
    private fun setAge(searchAge: SearchAge?) {
        var ageRangeText = unlimitedText
        if (searchAge != null) {
            val minAge = searchAge.miniAge
            val maxAge = searchAge.maxAge
            if (minAge != null && maxAge != null) {
                ageRangeText = when {
                    minAge == maxAge -> maxAge.toString() + "岁" // xx岁
                    // Equal ends are checked first, so (17, 17) shows 17岁 rather than a bounded
                    // phrase.
                    minAge == 17 && maxAge == 101 -> unlimitedText // 不限
                    minAge == 17 && maxAge != 101 -> maxAge.toString() + "岁及以下" // xx岁及以下
                    maxAge == 101 && minAge != 17 -> minAge.toString() + "岁及以上" // xx岁及以上
                    else -> searchAge.miniAge.toString() + "-" + searchAge.maxAge + "岁" //  xx-xx岁
                }
            }
        }
        ageSelected.isSelected = ageRangeText != unlimitedText
        // Until the row has been tapped once, an unlimited range leaves the layout's default text
        // and drawable as they are.
        if (ageRangeText != unlimitedText || ageSelectSubject.get() == true) {
            ageSelected.text = ageRangeText
            ageSelected.setCompoundDrawables(null, null, null, null)
        }

    }

    /**
     * Same scheme as setAge with sentinels 120 and 250, e.g. (120, 180) gives 180cm及以下 and (160,
     * 250) gives 160cm及以上.
     */
    private fun setHeight(searchHeight: SearchHeight?) {
        var heightRangeText = unlimitedText
        if (searchHeight != null) {
            val minHeight = searchHeight.minHeight
            val maxHeight = searchHeight.maxHeight
            if (minHeight != null && maxHeight != null) {
                heightRangeText = when {
                    minHeight == maxHeight -> maxHeight.toString() + "cm" // xxcm
                    minHeight == 120 && maxHeight == 250 -> unlimitedText // 不限
                    minHeight == 120 && maxHeight != 250 -> maxHeight.toString() + "cm及以下" // xxcm及以下
                    maxHeight == 250 && minHeight != 120 -> minHeight.toString() + "cm及以上" // xxcm及以上
                    else -> minHeight.toString() + "-" + maxHeight.toString() + "cm" //  xx-xxcm
                }
            }
        }
        heightSelected.isSelected = heightRangeText != unlimitedText
        if (heightRangeText != unlimitedText || heightSelectSubject.get() == true) {
            heightSelected.text = heightRangeText
            heightSelected.setCompoundDrawables(null, null, null, null)
        }

    }

    /**
     * Sentinels are 0 and 2000000. Open or bounded ends go through incomeInTenThousands, while
     * equal ends show the raw number unconverted. Unlike age and height, the text is always
     * written.
     */
    private fun setIncome(searchIncome: SearchIncome?) {
        var incomeRangeText = unlimitedText
        if (searchIncome != null) {
            val minIncome = searchIncome.minIncome
            val maxIncome = searchIncome.maxIncome
            if (minIncome != null && maxIncome != null) {
                incomeRangeText = when {
                    minIncome == maxIncome -> "$minIncome"
                    minIncome == 0 && maxIncome == 2000000 -> unlimitedText // 不限
                    minIncome == 0 && maxIncome != 2000000 -> incomeInTenThousands(maxIncome).toString() + "万以下"
                    maxIncome == 2000000 && minIncome != 0 -> incomeInTenThousands(minIncome).toString() + "万及以上"
                    else -> incomeInTenThousands(minIncome).toString() + "-" + incomeInTenThousands(
                        maxIncome
                    ).toString() + "万"
                }
            }
        }
        incomeSelected.isSelected = incomeRangeText != unlimitedText
        incomeSelected.text = incomeRangeText
    }

    /**
     * The value is the option index chosen in showHousePicker, turned into a label by houseName.
     */
    private fun setHouse(searchHouse: Int?) {
        val text = if (searchHouse != null) {
            houseName(searchHouse)
        } else {
            unlimitedText
        }
        houseSelected.isSelected = text != unlimitedText
        houseSelected.text = text
    }

    /**
     * Levels come from the SearchEducation extension functions, with 0 and 7 as open-end sentinels
     * and labels from educationLabels.
     */
    private fun setEdu(searchEducation: SearchEducation?) {
        var text = unlimitedText
        if (searchEducation != null) {
            val minEdu = searchEducation.minEducationLevel()
            val maxEdu = searchEducation.maxEducationLevel()
            text = when {
                // A level missing from educationLabels shows as empty text in this branch.
                minEdu == maxEdu -> educationLabels[minEdu] ?: ""
                minEdu == 0 && maxEdu == 7 -> unlimitedText // 不限
                minEdu == 0 && maxEdu != 7 -> educationLabels[maxEdu] + "及以下"
                maxEdu == 7 && minEdu != 0 -> educationLabels[minEdu] + "及以上"
                else -> educationLabels[minEdu] + "-" + educationLabels[maxEdu]
            }
        }
        educationSelected.isSelected = text != unlimitedText
        educationSelected.text = text
    }

    /**
     * 现居地
     */
    private fun showResidencePicker() {
        // Non-VIP taps open the purchase dialog and return before any picker or callback runs; the
        // other VIP-only pickers use the same check.
        if (!isVip) {
            showVipDialog()
            return
        }
        PickerDialogs.showAddressPicker(context, R.string.edit_profile_recedence, search?.searchResidence) {
            setResidence(it)
            listener.onResidenceChanged(it)
        }
    }

    /**
     * An id that does not resolve to a city name shows the current user's location with the
     * sub-text visible; the row is still marked selected unless that location is missing too.
     */
    private fun setResidence(cityId: String?) {
        var text = cityId.resolveCityName() ?: unlimitedText
        if (text == unlimitedText) {
            text = UserUtils.getLocation(UserRepository.currentUser) ?: unlimitedText
            residenceSubText.visibility = View.VISIBLE
        } else {
            residenceSubText.visibility = View.GONE
        }
        residenceSelected.isSelected = text != unlimitedText
        residenceSelected.text = text
    }

    /**
     * 同城匹配
     */
    private fun setSameCityChecked(checked: Boolean) {
        // For non-VIP users the switch is set back and the dialog shown, so onSameCityChanged is
        // reached only when isVip is true.
        if (!isVip) {
            searchSameCitySwitch.isChecked = !checked
            showVipDialog()
            return
        }
        listener.onSameCityChanged(checked)
    }

    /**
     * Only the value 1 turns the switch on; null or any other number turns it off. A state change
     * here runs the listener set in init, so it reaches setSameCityChecked.
     */
    private fun setSameCitySwitch(isChecked: Int?) {
        searchSameCitySwitch.isChecked = isChecked != null && isChecked == 1
    }

    /**
     * 婚姻状况
     */
    private fun showMaritalPicker() {
        if (!isVip) {
            showVipDialog()
            return
        }
        // The picker's option index is used as the stored value, so the order of
        // MaritalStatus_FILTER values defines the values; the bound status, or 0, picks the
        // opening option.
        val maritalStatusNameList = MaritalStatus_FILTER.values.toList()
        val optionsPickerView =
            PickerDialogs.buildCustomOptionsPicker(context, R.string.edit_profile_marital, maritalStatusNameList, null, null,
                OnOptionsSelectListener { option1, _, _, _ ->
                    setMaritalStatus(option1)
                    listener.onMaritalStatusChanged(option1)
                })

        /*  获取SearchMaritalStatus  */
        optionsPickerView.setSelectOptions(search?.searchMaritalStatus ?: 0)
        optionsPickerView.show()
    }

    private fun setMaritalStatus(maritalStatus: Int?) {
        val text = if (maritalStatus != null) {
            maritalStatusName(maritalStatus)
        } else {
            unlimitedText
        }
        maritalStatusSelected.isSelected = text != unlimitedText
        maritalStatusSelected.text = text
    }

    /**
     * 车辆
     */
    private fun showCarPicker() {
        if (!isVip) {
            showVipDialog()
            return
        }
        // Same index-as-value scheme with CAR_FILTER values; a missing bound car opens on index 0.
        val carNameList = CAR_FILTER.values.toList()
        val optionsPickerView =
            PickerDialogs.buildCustomOptionsPicker(context, R.string.edit_profile_car, carNameList, null, null,
                OnOptionsSelectListener { option1, _, _, _ ->
                    setCar(option1)
                    listener.onCarChanged(option1)
                })
        /*  获取SearchCar  */
        val car = search?.searchCar


        optionsPickerView.setSelectOptions(car ?: 0)
        optionsPickerView.show()
    }

    private fun setCar(carId: Int?) {
        var text: String = if (carId != null) {
            carName(carId)
        } else {
            unlimitedText
        }

        carSelected.isSelected = text != unlimitedText
        carSelected.text = text
    }

    private fun showHometownPicker() {
        if (!isVip) {
            showVipDialog()
            return
        }
        // Opens on the bound hometown id; unlike residence, an unresolved id just shows the
        // unlimited label in setHometown.
        PickerDialogs.showAddressPicker(context, R.string.edit_profile_hometown, search?.searchHometown, true) {
            setHometown(it)
            listener.onHometownChanged(it)
        }
    }

    private fun setHometown(cityId: String?) {
        val text = cityId.resolveCityName() ?: unlimitedText
        hometownSelected.isSelected = (text != unlimitedText)
        hometownSelected.text = text
    }

    /**
     * The first column is 不限 plus 18-50. For the chosen minimum, the second column is 不限 plus the
     * ages from that minimum up, built by buildOptionPairs.
     */
    private fun showAgePicker() {
        val ages = mutableListOf<String>()
        //可显示 18-50 岁
        for (age in 18..50) {
            ages.add(age.toString())
        }
        val (minAges, maxAges) = buildOptionPairs(ages, 0)
        val optionsPickerView =
            PickerDialogs.buildCustomOptionsPicker(context, R.string.edit_profile_age, minAges, maxAges, null,
                OnOptionsSelectListener { index1, index2, _, _ ->
                    val min = if (minAges[index1] == unlimitedText) 17 else minAges[index1].toInt()
                    // A 不限 minimum maps to 17 and a 不限 maximum to 101, the sentinels setAge treats
                    // as open ends.
                    val max = if (maxAges[index1][index2] == unlimitedText) 101 else maxAges[index1][index2].toInt()
                    val age = SearchAge(min, max)
                    setAge(age)
                    listener.onAgeChanged(age)
                })

        /*  获取Age  */
        var minAgePosition = 0
        var maxAgePosition = 0
        // Maps the bound age back to picker indexes. Example: min 20 gives 20-18+1 = 3, the entry
        // 20. Max 30 then gives 30-18-3+2 = 11, which is 30 in the list 不限, 20, 21…. With a 不限
        // minimum, max 30 gives 30-18+1 = 13 in the full list.
        search?.searchAge?.miniAge?.let {
            if (17 != it) minAgePosition = it - 18 + 1
        }
        search?.searchAge?.maxAge?.let {
            if (101 != it) maxAgePosition = if (minAgePosition == 0) it - 18 + 1 else it - 18 - minAgePosition + 2
        }

        optionsPickerView.setSelectOptions(minAgePosition, maxAgePosition)
        optionsPickerView.show()

        // Tracks the tap as term 0 after the picker opens; height, income, education and house
        // send 1, 2, 3 and 4 before any VIP check.
        EventTracker.sendModuleClick("p_filter_view", "e_filter_term", hashMapOf("filter_term" to "0"))
    }

    /**
     * Same layout as the age picker over 140-210, with 120 and 250 as the sentinels for 不限.
     */
    private fun showHeightPicker() {
        EventTracker.sendModuleClick("p_filter_view", "e_filter_term", hashMapOf("filter_term" to "1"))
        val heightList = mutableListOf<String>()
        // 140 - 210
        for (height in 140..210) {
            heightList.add(height.toString())
        }
        val (heights, secondHeight) = buildOptionPairs(heightList, 0)
        val optionsPickerView =
            PickerDialogs.buildCustomOptionsPicker(context, R.string.edit_profile_height, heights, secondHeight, null,
                OnOptionsSelectListener { option1, option2, _, _ ->
                    val min = if (heights[option1] == unlimitedText) 120 else heights[option1].toInt()

                    val max = if (secondHeight[option1][option2] == unlimitedText) 250 else secondHeight[option1][option2].toInt()
                    val height = SearchHeight(min, max)
                    setHeight(height)
                    listener.onHeightChanged(height)
                })

        // Index arithmetic mirrors the age picker with base 140. Min 160 gives 21, then max 180
        // gives 180-140-21+2 = 21, the entry 180 in the list 不限, 160, 161….
        var startHeightPosition = 0
        var endHeightPosition = 0
        search?.searchHeight?.minHeight?.let {
            if (120 != it) startHeightPosition = it - 140 + 1
        }
        search?.searchHeight?.maxHeight?.let {
            if (250 != it) endHeightPosition = if (startHeightPosition == 0) it - 140 + 1 else it - 140 - startHeightPosition + 2
        }

        optionsPickerView.setSelectOptions(startHeightPosition, endHeightPosition)
        optionsPickerView.show()
    }

    /**
     * Both columns use the keys of FILTER_INCOME_LEFT; picked labels convert back through
     * FILTER_INCOME_LEFT for the minimum and FILTER_INCOME_RIGHT for the maximum.
     */
    private fun showIncomePicker() {
        EventTracker.sendModuleClick("p_filter_view", "e_filter_term", hashMapOf("filter_term" to "2"))
        if (!isVip) {
            showVipDialog()
            return
        }
        val incomeList = FILTER_INCOME_LEFT.keys.toList()
        // Offset 1 starts each second-column list one entry after the chosen minimum, so apart
        // from 不限 the maximum is a later option than the minimum.
        val (incomes, secondIncome) = buildOptionPairs(incomeList, 1)
        val optionsPickerView =
            PickerDialogs.buildCustomOptionsPicker(context, R.string.edit_profile_income, incomes, secondIncome, null,
                OnOptionsSelectListener { option1, option2, _, _ ->
                    val min = if (incomes[option1] == unlimitedText) 0 else FILTER_INCOME_LEFT[incomes[option1]]
                    val max = if (secondIncome[option1][option2] == unlimitedText) 2000000 else FILTER_INCOME_RIGHT[secondIncome[option1][option2]]
                    val incomeRange = SearchIncome(min, max)
                    setIncome(incomeRange)
                    listener.onIncomeChanged(incomeRange)
                })

        var startIncomePosition = 0
        var endIncomePosition = 0
        // A nonzero minimum sets the start index through incomeOptionIndex. The end index is set
        // relative to it only when the maximum is at most 1000000; otherwise the picker opens on
        // 不限.
        search?.searchIncome?.minIncome?.let {
            if (0 != it) startIncomePosition = incomeOptionIndex(it)
        }
        search?.searchIncome?.maxIncome?.let {
            if (1000000 >= it) endIncomePosition = incomeOptionIndex(it) - startIncomePosition
        }

        optionsPickerView.setSelectOptions(startIncomePosition, endIncomePosition)
        optionsPickerView.show()
    }

    /**
     * The first list is 不限 followed by list. Entry 0 pairs with 不限 plus the whole list, and entry
     * index+1 pairs with 不限 plus items from index+startOffset onward. Example with [a, b, c]: b
     * pairs with [不限, b, c] at offset 0 and [不限, c] at offset 1.
     */
    private fun buildOptionPairs(list: List<String>, startOffset: Int): Pair<ArrayList<String>, ArrayList<ArrayList<String>>> {
        val typeOneList = ArrayList<String>()
        val typeTwoList = ArrayList<ArrayList<String>>()
        typeOneList.add(unlimitedText)
        val typeTwoListNone = ArrayList<String>()
        typeTwoListNone.add(unlimitedText)
        for (i in list) {
            typeTwoListNone.add(i)
        }
        typeTwoList.add(typeTwoListNone)
        list.forEachIndexed { index, i ->
            typeOneList.add(i)
            val typeTwoListItem = ArrayList<String>()
            typeTwoListItem.add(unlimitedText)
            list.forEachIndexed { innerIndex, innerItem ->
                if (innerIndex >= index + startOffset) {
                    typeTwoListItem.add(innerItem)
                }
            }
            typeTwoList.add(typeTwoListItem)
        }
        return Pair(typeOneList, typeTwoList)
    }

    /**
     * Index-as-value picker over HOUSE_FILTER values; the bound house, or 0, picks the opening
     * option.
     */
    private fun showHousePicker() {
        EventTracker.sendModuleClick("p_filter_view", "e_filter_term", hashMapOf("filter_term" to "4"))
        if (!isVip) {
            showVipDialog()
            return
        }
        val housingNameList = HOUSE_FILTER.values.toList()
        val optionsPickerView =
            PickerDialogs.buildCustomOptionsPicker(context, R.string.edit_profile_home, housingNameList, null, null,
                OnOptionsSelectListener { option1, _, _, _ ->
                    setHouse(option1)
                    listener.onHouseChanged(option1)
                })

        /*  获取Housing  */
        optionsPickerView.setSelectOptions(search?.searchHouse ?: 0)
        optionsPickerView.show()
    }

    /**
     * Columns are FILTER_EDUCATION keys; picked labels map back to levels through the same map,
     * with 不限 mapping to 0 and 7.
     */
    private fun showEducationPicker() {
        EventTracker.sendModuleClick("p_filter_view", "e_filter_term", hashMapOf("filter_term" to "3"))

        if (!isVip) {
            showVipDialog()
            return
        }
        val eduNameList = mutableListOf<String>()
        for (item in FILTER_EDUCATION.keys) {
            eduNameList.add(item)
        }
        val (edu, secondEdu) = buildOptionPairs(eduNameList, 0)
        val optionsPickerView =
            PickerDialogs.buildCustomOptionsPicker(context, R.string.edit_profile_education, edu, secondEdu, null,
                OnOptionsSelectListener { index1, index2, _, _ ->
                    val min = if (edu[index1] == unlimitedText) 0 else FILTER_EDUCATION[edu[index1]]

                    val max = if (secondEdu[index1][index2] == unlimitedText) 7 else FILTER_EDUCATION[secondEdu[index1][index2]]
                    val educationRange = SearchEducation(min, max)
                    setEdu(educationRange)
                    listener.onEducationChanged(educationRange)
                })

        /*  获取Education  */
        var startEduPosition = max(search?.searchEducation.minEducationLevel() - 2, 0)
        var endEduPosition = 0
        // Opening indexes are each level minus 2, with the start clamped at 0; a maximum of 7
        // leaves the end on 不限. Example: levels 4 to 6 open at indexes 2 and 4.
        val maxEducation = search?.searchEducation.maxEducationLevel()
        if (maxEducation != 7) endEduPosition = maxEducation - 2
        optionsPickerView.setSelectOptions(startEduPosition, endEduPosition)
        optionsPickerView.show()
    }

    /**
     * The hosting context is cast straight to XAct, so any other context throws ClassCastException
     * here.
     */
    private fun showVipDialog() {
        VipPurchaseDialog(context as XAct, 1,2).show()
    }
}
