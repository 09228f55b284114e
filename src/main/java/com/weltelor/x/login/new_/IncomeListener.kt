/*
 * Turns a picked income row into an Income built from the getRangeLabels() key pair at the same
 * position.
 */
package com.weltelor.x.login.new_

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.weltelor.x.db.user.Income
import com.weltelor.app.utils.AddressData

class IncomeListener (
    private val function: (Income) -> Unit
) : OnOptionsSelectListener {
    override fun onOptionsSelect(option1: Int, option2: Int, option3: Int, view: View?) {
        // Row indices line up because the picker lists this map's values(); keys and values must
        // iterate in the same order.
        val pair = AddressData.getRangeLabels().keys.toList()[option1]
        function(Income(pair.first, pair.second))
    }

}
