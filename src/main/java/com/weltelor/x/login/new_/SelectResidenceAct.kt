/*
 * Residence step, shown before the hometown picker at progress 40. Province and city names from
 * AddressData.getProvinces() fill the wheel. ResidenceListener maps the picked name back to an id
 * through lookupCityId, and UserUtils.lifeOf(user).residence receives that id. Next pushes the
 * current selection through returnData() and then opens SelectHomeAct.
 */
package com.weltelor.x.login.new_

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.AddressData
import com.weltelor.x.view.PickerDialogs

class SelectResidenceAct : BaseActivity() {
    private lateinit var pickerViewResidence: OptionsPickerView<String>

    lateinit var user: User

    companion object {
        fun start(act: BaseActivity) {
            val intent = Intent(act, SelectResidenceAct::class.java)
            act.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no session user, go to WelcomeAct and finish. The early return leaves user
        // uninitialized, so no code below it may run.
        user = LoginSession.user ?: return WelcomeAct.start(this).also { finish() }
        setContentView(R.layout.layout_select_residence)
        setActionBarTitle("")

        initResidencePicker(this, user.info?.life?.residence, { address ->
            UserUtils.lifeOf(user).residence = address
        })

        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        LoginSession.animateProgress(progressBar, 40)

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // returnData() fires ResidenceListener with the wheel's current rows, so the residence
            // is saved even if the user never scrolled.
            pickerViewResidence.returnData()
            SelectHomeAct.start(this)
            overridePendingTransition(0,0)
            EventTracker.sendModuleClick("p_landingpage_profile_view", "e_landingpage_profile_next_button", mapOf("ad_profile_item_id" to 6))
        }

    }

    private fun initResidencePicker(
        ctx: Context,
        addressId: String?,
        history: (address: String) -> Unit,
    ) {
        // Builds parallel lists: hometownArray holds the province names and childList[i] holds the
        // city names of province i, so the listener's indices map back to a city name.
        val hometownArray = ArrayList<String>()

        val childList = ArrayList<ArrayList<String>>()
        val provinces = AddressData.getProvinces()
        for (province in provinces) {
            hometownArray.add(province.name)
            val cityList = ArrayList<String>()
            for (city in province.cities) {
                cityList.add(city.name)
            }
            childList.add(cityList)
        }

        pickerViewResidence = PickerDialogs.buildDecoratedOptionsPicker(
            ctx,
            hometownArray,
            childList,
            null,
            ResidenceListener(childList, history),
            null,
            this.findViewById<FrameLayout>(R.id.wheel_container_residence))

        // Preselect the province and city of the stored address
        AddressData.getProvinces().forEachIndexed { idx1, province ->
            province.cities.forEachIndexed { idx2, city ->
                if (city.id == addressId) {
                    // Matching is by city id. A null or unknown id leaves the default selection;
                    // if there is more than one match, the last one wins.
                    pickerViewResidence.setSelectOptions(idx1, idx2)
                }
            }
        }


        pickerViewResidence.show()
    }

    override fun onResume() {
        super.onResume()
        // Resets the shared progress on every resume, so coming back from later steps shows 40
        // again.
        LoginSession.progress = 40
    }
}
