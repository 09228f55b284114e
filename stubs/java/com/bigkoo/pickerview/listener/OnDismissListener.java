// A stand-in for Android-PickerView's OnDismissListener (com.contrarywind), which no registry
// serves: told when a picker's dialog closes.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
