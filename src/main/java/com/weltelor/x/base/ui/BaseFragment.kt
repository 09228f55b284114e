/*
 * A DialogFragment subclass whose view teardown only calls the superclass.
 */
package com.weltelor.x.base.ui

import androidx.fragment.app.DialogFragment

class BaseFragment : DialogFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
