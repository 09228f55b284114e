package com.weltelor.x.login.new_

import android.view.View
import com.d.a.d.e_2

class HeightSelectListener(val map: MutableMap<Int, String>, val function: (Int) -> Unit): e_2 {
    override fun a(options1: Int, option2: Int, options3: Int, v: View?) {
        // options1 is the wheel index. "165cm" becomes 165, and an index absent from the map is
        // ignored.
        val value = map[options1]
        if (value != null) {
            val height = value.replace("cm", "").toInt()
            function.invoke(height)
        }
    }

}
