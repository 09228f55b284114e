/*
 * Turns a province/city wheel pick into a city id with AddressData.lookupCityId and passes it to
 * the callback; names without an id are dropped.
 */
package com.weltelor.x.login.new_

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.weltelor.app.utils.AddressData

class ResidenceListener (
    private val list: ArrayList<ArrayList<String>>,
    private val function: (String) -> Unit
) : OnOptionsSelectListener {
    override fun onOptionsSelect(option1: Int, option2: Int, option3: Int, view: View?) {
        AddressData.lookupCityId(list[option1][option2])?.let {
            function(it)
        }
    }

}
