// A stand-in for Android-PickerView's OnOptionsSelectChangeListener (com.contrarywind), which no
// registry serves: told each time a wheel of an options picker moves.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
