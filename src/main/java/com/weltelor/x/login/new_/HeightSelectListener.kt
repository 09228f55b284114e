/*
 * Turns the picker's first-wheel index into a height by looking up its label, e.g. "165cm",
 * stripping "cm", parsing 165 and passing it to the callback.
 */
package com.weltelor.x.login.new_

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class HeightSelectListener(val map: MutableMap<Int, String>, val function: (Int) -> Unit): OnOptionsSelectListener {
    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
        val value = map[options1]
        if (value != null) {
            val height = value.replace("cm", "").toInt()
            function.invoke(height)
        }
    }

}
