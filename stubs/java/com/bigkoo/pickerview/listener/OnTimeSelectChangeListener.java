// A stand-in for Android-PickerView's OnTimeSelectChangeListener (com.contrarywind), which no
// registry serves: told each time the wheels move to another time.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
