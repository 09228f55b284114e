/*
 * Builds and shows option and date pickers for profile fields, each turning an AddressData label
 * table into wheel columns and turning the chosen wheel index back into a code, id or value object
 * for a callback. Most show methods call buildCustomOptionsPicker, which stores the new picker in
 * the shared optionsPicker field, then set the start selection and call show.
 * OptionsLayoutBinder's buttons look up that field when clicked, so they act on the most recently
 * built picker. The birthday picker works the same way through the timePicker field and
 * DateLayoutBinder.
 */
package com.weltelor.x.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.weltelor.app.R
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.app.utils.AddressData
import com.weltelor.app.utils.Province
import com.weltelor.x.db.user.Car
import com.weltelor.x.db.user.House
import com.weltelor.x.db.user.Income
import com.garvolia.common.android.util2.TextHelper
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import widget.VButton

object PickerDialogs {
	/**
	 * The custom picker most recently built by buildCustomOptionsPicker. Its dismiss listener sets
	 * it back to null, and the layout buttons read it at click time.
	 */
	@SuppressLint("StaticFieldLeak")
	var optionsPicker: OptionsPickerView<String>? = null
	/**
	 * Set by showBirthdayPicker and read by the DateLayoutBinder buttons.
	 */
	var timePicker: TimePickerView? = null
	/**
	 * Returns the picker without showing it, so callers can set the start indices first. The
	 * second and third lists are indexed by the earlier columns' positions, for example
	 * optionsItems2[p] holds the entries shown when the first column is at p. Leave them null for
	 * a single column.
	 */
	fun buildCustomOptionsPicker(context: Context, title: Int, optionsItems: List<String>, optionsItems2: List<List<String>>? = null, optionsItems3: List<List<List<String>>>? = null, listener: OnOptionsSelectListener, tip: String? = null, mode: Int = 0): OptionsPickerView<String> {
		// Dismiss a picker still showing from a previous call
		if (optionsPicker?.getDialogContainerLayout()?.context.let { it is Activity && !it.isFinishing && optionsPicker?.isShowing() == true }) {
			optionsPicker?.dismiss()
		}
		optionsPicker = OptionsPickerBuilder(context, listener).setContentTextSize(21).setDividerColor(Color.LTGRAY).setBgColor(Color.WHITE)
			.isCenterLabel(true).setOutSideCancelable(true).isDialog(false)
			.setLayoutRes(R.layout.pickerview_custom_base, OptionsLayoutBinder(mode, title, tip)).build<String>()
		optionsPicker?.setPicker(optionsItems, optionsItems2, optionsItems3)
		// The lambda clears the shared field while it still holds this picker, so a picker dismissed
		// late leaves a newer one in place. The binder click handlers read that field when clicked,
		// so they act on whichever picker it holds at that moment, or on nothing once it is null.
		optionsPicker?.setOnDismissListener(OnDismissListener { if (it === optionsPicker) optionsPicker = null })
		return optionsPicker!!
	}

	/**
	 * Unlike buildCustomOptionsPicker, this attaches the picker to the given decorView and does
	 * not store it in optionsPicker, so the caller keeps the only reference. Its layout binder is
	 * empty, so any buttons in that layout get no handlers from here.
	 */
	fun buildDecoratedOptionsPicker(context: Context, optionsItems: List<String>, optionsItems2: List<List<String>>? = null, optionsItems3: List<List<List<String>>>? = null, listener: OnOptionsSelectListener, selectChangeListener: OnOptionsSelectChangeListener? = null, decorView: ViewGroup, radius: Int = 0, visibleItemCount: Int = 7): OptionsPickerView<String> {
		val optionPicker: OptionsPickerView<String> = OptionsPickerBuilder(context, listener).setOptionsSelectChangeListener(selectChangeListener).setContentTextSize(21).setItemVisibleCount(visibleItemCount).setLineSpacingMultiplier(2.5f).setDividerColor(Color.LTGRAY).setBgColor(Color.WHITE).isCenterLabel(false).setDecorView(decorView).setOutSideCancelable(true).isDialog(false).setLayoutRes(R.layout.pickerview_layout, CustomListener { view -> }).build<String>()
		optionPicker.setPicker(optionsItems, optionsItems2, optionsItems3)
		return optionPicker
	}

	/**
	 * Wires the custom layout's buttons to whatever optionsPicker holds when they are clicked. The
	 * buttons do not capture the picker they were built for.
	 */
	internal class OptionsLayoutBinder(private val mode: Int, private val title: Int, private val tip: String?) : CustomListener {

		override fun customLayout(v: View) {
			val tvTitle = v.findViewById<View>(R.id.pickerViewTitle) as TextView
			val ivCancel = v.findViewById<View>(R.id.pickerViewCancel) as ImageView
			val tvOk = v.findViewById<View>(R.id.pickerViewOk) as TextView
			val btn = v.findViewById<View>(R.id.pickerViewBtn) as VButton
			// In mode 1 the title view becomes a cancel label and the OK text confirms. In every
			// other mode the title comes from the resource, the close icon cancels, and the large
			// button confirms.
			if (mode == 1) {
				btn.setVisibility(View.GONE)
				tvTitle.setText("取消")
				tvTitle.setOnClickListener { optionsPicker?.dismiss() }
				ivCancel.setVisibility(View.GONE)
				tvOk.setVisibility(View.VISIBLE)
				// returnData reports the current wheel positions to the select listener before the
				// picker closes.
				tvOk.setOnClickListener { optionsPicker?.let { it.returnData();it.dismiss() } }
			} else {
				tvTitle.setText(title)
				tvOk.setVisibility(View.GONE)
				btn.setVisibility(View.VISIBLE)
				ivCancel.setVisibility(View.VISIBLE)
				ivCancel.setOnClickListener { optionsPicker?.dismiss() }
			}
			// This handler is set in both modes, but in mode 1 the button is hidden.
			btn.setOnClickListener {
				optionsPicker?.let {
					it.returnData()
					it.dismiss()
				}
			}
			// A null tip leaves the tip view as the layout defines it.
			tip?.let {
				with(v.findViewById<TextView>(R.id.pickerViewTip)) {
					text = it
					visibility = View.VISIBLE
				}
			}
		}
	}

	/**
	 * Works like the non-1 mode of OptionsLayoutBinder, but acts on timePicker and always shows
	 * the birthday title.
	 */
	internal class DateLayoutBinder(private val tip: String?) : CustomListener {

		override fun customLayout(v: View) {
			val tvTitle = v.findViewById<View>(R.id.pickerViewTitle) as TextView
			tvTitle.setText(TextHelper.getString2(R.string.edit_profile_birthday))
			val ivCancel = v.findViewById<View>(R.id.pickerViewCancel) as ImageView
			val btn = v.findViewById<View>(R.id.pickerViewBtn) as VButton
			btn.setOnClickListener {
				timePicker?.let {
					it.returnData()
					it.dismiss()
				}
			}
			ivCancel.setOnClickListener { timePicker?.dismiss() }
			tip?.let {
				with(v.findViewById<TextView>(R.id.pickerTimerViewTip)) {
					text = it
					visibility = View.VISIBLE
				}
			}
		}
	}

	/**
	 * Wheel index 0 gives code 1, and index n > 0 gives code n + 2, so index 3 gives 5. On
	 * opening, an old code of 3 or more maps back to code − 2, so 5 opens at 3. Null, 1 and 2 all
	 * open at index 0.
	 */
	fun showEducationPicker(context: Context, oldEducation: Int?, callBack: (Int) -> Unit) {
		val educations = AddressData.educationLabels.values.toList()
		val pickerDialog = buildCustomOptionsPicker(context, R.string.edit_profile_education, educations, listener = OnOptionsSelectListener { options1, options2, options3, v ->
			var education = 1
			when (options1) {
				0 -> {
					education = 1
				}
				else -> if (options1 > 0) {
					education = options1 + 2
				}
			}
			callBack(education)
		})
		val position: Int = if (oldEducation != null && oldEducation >= 3) {
			oldEducation - 2
		} else {
			0
		}
		pickerDialog.setSelectOptions(position)
		pickerDialog.show()
	}

	/**
	 * The second column holds the cities of the province chosen in the first. retainTown selects
	 * both the province list and the lookup function used on the chosen name.
	 */
	fun showAddressPicker(context: Context, title: Int, oldId: String?, retainTown: Boolean = false, callBack: (String) -> Unit) {
		val provinceNames = arrayListOf<String>()
		val cityNames = arrayListOf<ArrayList<String>>()
		val list: List<Province> = when {
			retainTown -> AddressData.provinceTree
			else -> AddressData.provinces
		}

		list.forEach { province ->
			provinceNames.add(province.name)
			val tmpCityNames = arrayListOf<String>()
			province.cities.forEach { city ->
				tmpCityNames.add(city.name)
			}
			cityNames.add(tmpCityNames)
		}

		val addressPickerDialog = buildCustomOptionsPicker(context, title, provinceNames, optionsItems2 = cityNames, listener = OnOptionsSelectListener { options1, options2, options3, v ->

			val tx = if (retainTown) {
				// The id is found from the chosen city's name, not read from the list. A null
				// lookup result means the callback is not called.
				AddressData.lookupProvinceId(cityNames[options1][options2])
			} else {
				AddressData.lookupCityId(cityNames[options1][options2])
			}
			if (tx != null) {
				callBack(tx)
			}

		})

		// Every city whose id matches oldId moves the selection, so the last match wins. If
		// nothing matches, the wheels stay at their defaults.
		list.forEachIndexed { index, province ->
			province.cities.forEachIndexed { cityIndex, city ->
				if (city.id == oldId) {
					addressPickerDialog.setSelectOptions(index, cityIndex)
				}
			}
		}

		addressPickerDialog.show()
	}

	/**
	 * Builds three linked columns. Only first-column index 0 gets the province and city columns;
	 * every other index gets one blank entry in both later columns, so the wheels still have
	 * something to show.
	 */
	fun showHousePicker(context: Context, oldAddress: House?, callBack: (House) -> Unit) {
		val houseTypes = arrayListOf<String>()
		val list: List<Province> = AddressData.provinces
		val houseNameList = arrayListOf<ArrayList<String>>()
		val houseCityList = arrayListOf<ArrayList<ArrayList<String>>>()

		// Only the first option lists provinces and cities; the others get a single empty entry
		AddressData.hobbyLabels.values.forEachIndexed { index, s ->

			houseTypes.add(s)
			if (index == 0) {
				val tmpCityNameList = arrayListOf<ArrayList<String>>()
				val tmpProvinceList = arrayListOf<String>()
				list.forEach { province ->
					tmpProvinceList.add(province.name)
					val tmpCityNames = arrayListOf<String>()
					province.cities.forEach { city ->
						tmpCityNames.add(city.name)
					}
					tmpCityNameList.add(tmpCityNames)
				}
				houseNameList.add(tmpProvinceList)
				houseCityList.add(tmpCityNameList)
			} else {
				val notHouseNameList1 = arrayListOf<String>()
				val notHouseNameList2 = arrayListOf<ArrayList<String>>()
				notHouseNameList1.add("")
				houseNameList.add(notHouseNameList1)
				notHouseNameList2.add(notHouseNameList1)
				houseCityList.add(notHouseNameList2)
			}
		}
		val housePickerDialog = buildCustomOptionsPicker(context, R.string.edit_profile_home, houseTypes, optionsItems2 = houseNameList, optionsItems3 = houseCityList, listener = OnOptionsSelectListener { options1, options2, options3, v ->
			val edit = House()
			if (options1 == 0) {
				// options2 picks the province and options3 the city within it. Index 0 produces
				// ownType 2 with the city id; any other index produces ownType 1 with no address.
				val txHouse = AddressData.lookupCityId(houseCityList[options1][options2][options3])
				if (txHouse != null) {
					edit.houseAddress = txHouse
				}
				edit.ownType = 2
			} else {
				edit.ownType = 1
				edit.houseAddress = null
			}
			callBack(edit)
		})
		var optionHave: Int = 0
		var optionCity1: Int = 0
		var optionCity2: Int = 0
		// An old ownType of 1 opens at index 1, and anything else opens at 0. Only ownType 2 looks
		// up the saved city, and the last matching id wins.
		if (oldAddress != null) {
			optionHave = if (oldAddress.ownType == 1) 1 else 0
			if (oldAddress.ownType == 2) {
				list.forEachIndexed { index, province ->
					province.cities.forEachIndexed { cityIndex, city ->
						if (city.id == oldAddress.houseAddress) {
							optionCity1 = index
							optionCity2 = cityIndex
						}
					}
				}
			}
		}
		housePickerDialog.setSelectOptions(optionHave, optionCity1, optionCity2)
		housePickerDialog.show()
	}


	/**
	 * The range is anchored to the date from HeaderInterceptor.serverDate rather than to the
	 * device clock.
	 */
	fun showBirthdayPicker(context: Context, oldBirthdayTime: Date?, callBack: OnTimeSelectListener, tip: String? = null) {

		// Selectable range runs from 100 to 18 years before the server date
		val earliestDate: Calendar = Calendar.getInstance()
		earliestDate.time = HeaderInterceptor.serverDate()

		// Calendar is mutable, so the clone lets the two bounds move separately. For server year
		// Y, earliestDate ends at Y-100 and latestDate at Y-18, passed in that order.
		val latestDate: Calendar = earliestDate.clone() as Calendar
		earliestDate.add(Calendar.YEAR, -100)
		latestDate.add(Calendar.YEAR, -18)
		// Only year, month and day are set below. The other fields keep the current time's values.
		val dateSelect: Calendar = Calendar.getInstance()

		if (oldBirthdayTime == null) {
			// The default is 1 January 1990.
			dateSelect.set(1990, Calendar.JANUARY, 1)
		} else {
			dateSelect.time = oldBirthdayTime
		}



		// The picker is stored in timePicker before it is shown, so the DateLayoutBinder buttons
		// built with it can reach it.
		timePicker = TimePickerBuilder(context, callBack).setContentTextSize(21).setDividerColor(Color.LTGRAY).setBgColor(Color.WHITE)
			.setDate(dateSelect).setRangDate(earliestDate, latestDate).isCenterLabel(true).isDialog(false).setLayoutRes(R.layout.pickerview_time, DateLayoutBinder(tip)).build()
		timePicker?.show()
	}

	/**
	 * Keys are codes and each value is a pair whose second part is the shown name. getOrNull skips
	 * the callback for an index with no code, and indexOf returning −1 (including for a null
	 * oldCode) opens at 0.
	 */
	fun showZodiacPicker(context: Context, oldCode: String?, callBack: (String) -> Unit) {

		val codeAndNames = AddressData.zodiacSigns
		val zodiacCodes = codeAndNames.keys.toList()
		val zodiacs = codeAndNames.values.map { it.second }
		val pickerDialog = buildCustomOptionsPicker(context, R.string.edit_profile_libra, zodiacs, listener = OnOptionsSelectListener { options1, options2, options3, v ->
			zodiacCodes.getOrNull(options1)?.let { callBack(it) }
		})
		val position: Int = AddressData.zodiacSigns.keys.indexOf(oldCode).takeUnless { it < 0 } ?: 0
		pickerDialog.setSelectOptions(position)
		pickerDialog.show()
	}

	/**
	 * Codes and labels come from one map in key order, so list index i pairs code i with label i.
	 * An unknown or null code opens at 0.
	 */
	fun showMaritalPicker(context: Context, oldCode: String?, callBack: (String) -> Unit) {

		val maritalCodes = AddressData.maritalStatusLabels.keys.toList()
		val maritals = AddressData.maritalStatusLabels.values
		val pickerDialog = buildCustomOptionsPicker(context, R.string.edit_profile_marital, maritals.toList(), listener = OnOptionsSelectListener { options1, options2, options3, v ->
			maritalCodes.getOrNull(options1)?.let { callBack(it) }
		})
		val position: Int = AddressData.maritalStatusLabels.keys.indexOf(oldCode).takeUnless { it < 0 } ?: 0
		pickerDialog.setSelectOptions(position)
		pickerDialog.show()
	}

	/**
	 * Index 0 reports "male" and any other index reports "female". Only an old value of "female"
	 * opens at index 1.
	 */
	fun showGenderPicker(context: Context, oldGender: String?, callBack: (String) -> Unit) {
		val genders = AddressData.genderLabels.values
		val pickerDialog = buildCustomOptionsPicker(context, R.string.edit_profile_gender, genders.toList(), listener = OnOptionsSelectListener { options1, options2, options3, v ->
			callBack(when (options1) {
				0 -> "male"
				else -> "female"
			})
		}, tip = "注册完成后性别不可修改")
		pickerDialog.setSelectOptions(if (oldGender == "female") 1 else 0)
		pickerDialog.show()
	}


	/**
	 * The range has 71 entries at indices 0 to 70. Index 30 shows "170cm", and removing "cm" gives
	 * 170 for the callback.
	 */
	fun showHeightPicker(context: Context, oldCode: Int?, callBack: (Int) -> Unit) {

		// Heights from 140 to 210 cm, keyed by picker index
		val heights = LinkedHashMap<Int, String>()
		var index = 0
		for (height in 140..210) {
			heights[index] = "${height}cm"
			index++
		}
		val values = heights.values.toList()
		val pickerDialog = buildCustomOptionsPicker(context, R.string.edit_profile_height, values, listener = OnOptionsSelectListener { options1, options2, options3, v ->
			val strCache = heights[options1]
			if (strCache != null) {
				callBack(strCache.replace("cm", "").toInt())
			}
		})
		// An old height maps to index height − 140, so 175 opens at 35. Null opens at 25, which is
		// 165 cm.
		val position: Int = oldCode?.let { it - 140 } ?: 25
		pickerDialog.setSelectOptions(position)
		pickerDialog.show()
	}

	/**
	 * Keys are pairs whose first and second parts become the Income fields, and the values are the
	 * shown labels. The start index comes from AddressData.getRangeIndex on the old upper value.
	 * If that value is null, no start index is set.
	 */
	fun showIncomePicker(context: Context, income: Income?, callBack: (Income) -> Unit) {

		val incomeNameList = AddressData.rangeLabels.values
		val pickerDialog = buildCustomOptionsPicker(context, R.string.edit_profile_income, incomeNameList.toList(), listener = OnOptionsSelectListener { options1, options2, options3, v ->
			val codeAndNames = AddressData.rangeLabels.keys
			val name = codeAndNames.toList()[options1]
			callBack(Income(name.first, name.second))
		})
		val incomeTo = income?.to
		if (incomeTo != null) {
			val position = AddressData.getRangeIndex(incomeTo)
			pickerDialog.setSelectOptions(position)
		}

		pickerDialog.show()
	}

	/**
	 * The chosen index reads the industry string directly. An unknown old name opens at index 0,
	 * and a null one sets no start index.
	 */
	fun showIndustryPicker(context: Context, industryName: String?, callBack: (String) -> Unit) {
		val pickerDialog = buildCustomOptionsPicker(context, R.string.edit_profile_industry, (AddressData.industryOptions.toList()), listener = OnOptionsSelectListener { options1, options2, options3, v ->
			callBack(AddressData.industryOptions[options1])
		})
		if (industryName != null) {
			val index = AddressData.industryOptions.indexOf(industryName)
			pickerDialog.setSelectOptions(index.takeUnless { it < 0 } ?: 0)
		}
		pickerDialog.show()
	}

	/**
	 * Index 0 reports ownType 2 and any other index reports ownType 1. On opening, an old ownType
	 * of 1 maps back to index 1, and anything else, including null, opens at 0.
	 */
	fun showCarPicker(context: Context, oldCar: Car?, callBack: (Car) -> Unit) {

		val carLabels = AddressData.carLabels.values

		val pickerDialog = buildCustomOptionsPicker(context, R.string.edit_profile_car, carLabels.toList(), listener = OnOptionsSelectListener { options1, options2, options3, v ->
			callBack(Car(if (options1 == 0) 2 else 1))
		})
		val position = if (oldCar?.ownType?.takeIf { it == 1 } == 1) 1 else 0
		pickerDialog.setSelectOptions(position)
		pickerDialog.show()
	}
}
