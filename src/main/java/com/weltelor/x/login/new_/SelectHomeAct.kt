/*
 * Hometown step of the profile onboarding. It shows a province/city wheel, preselects the stored
 * hometown and, when Next is tapped, writes the chosen city id into the user's life info. onCreate
 * needs a session user, builds the picker through initAddressPicker, and then makes Next push the
 * current selection through returnData() before opening SelectIncomeAct. Progress sits at 45,
 * between residence (40) and income (55).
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

class SelectHomeAct : BaseActivity() {
    lateinit var pickerViewHome: OptionsPickerView<String>
    lateinit var user: User

    companion object {
        fun start(act: BaseActivity) {
            val intent = Intent(act, SelectHomeAct::class.java)
            act.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no session user, go to WelcomeAct and finish. The early return leaves user
        // uninitialized, so no code below it may run.
        user = LoginSession.user ?: return WelcomeAct.start(this).also { finish() }
        setContentView(R.layout.layout_select_home)
        setActionBarTitle("")

        initAddressPicker(this@SelectHomeAct, user.info?.life?.homeTown, { address ->
            UserUtils.lifeOf(user).homeTown = address
        })

        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        LoginSession.animateProgress(progressBar, 45)
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // returnData() fires HomeTownListener with the wheel's current rows, so the hometown
            // is saved even if the user never scrolled.
            pickerViewHome.returnData()
            SelectIncomeAct.start(this)
            overridePendingTransition(0,0)
            EventTracker.sendModuleClick("p_landingpage_profile_view", "e_landingpage_profile_next_button", mapOf("ad_profile_item_id" to 9))
        }

    }

    /**
     * Builds parallel lists: hometownArray holds the province names and childList[i] holds the
     * city names of province i, so the listener's indices map back to a city name.
     */
    private fun initAddressPicker(
        ctx: Context,
        addressId: String?,
        history: (address: String) -> Unit,
    ) {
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

        pickerViewHome = PickerDialogs.buildDecoratedOptionsPicker(
            ctx,
            hometownArray,
            childList,
            null,
            HomeTownListener(childList, history),
            null,
            this.findViewById<FrameLayout>(R.id.wheel_container_home))

        // Preselect the province and city of the stored address
        AddressData.getProvinces().forEachIndexed { idx1, province ->
            province.cities.forEachIndexed { idx2, city ->
                if (city.id == addressId) {
                    // Matching is by city id. A null or unknown id selects nothing and the wheel
                    // keeps its default; if there is more than one match, the last one wins.
                    pickerViewHome.setSelectOptions(idx1, idx2)
                }
            }
        }
        pickerViewHome.show()
    }

    override fun onResume() {
        super.onResume()
        // Resets the shared progress on every resume, so coming back from later steps shows 45
        // again.
        LoginSession.progress = 45
    }
}
