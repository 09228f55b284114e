// A stand-in for Android-PickerView's OnTimeSelectListener (com.contrarywind), which no registry
// serves: told the chosen time when the picker returns its data.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
