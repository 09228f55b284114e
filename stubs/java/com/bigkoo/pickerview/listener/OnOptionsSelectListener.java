// A stand-in for Android-PickerView's OnOptionsSelectListener (com.contrarywind / Bigkoo), which no
// registry serves: the callback an options picker calls with the selected wheel indexes.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
