package com.weltelor.x.base.ui

import androidx.fragment.app.b_2

class BaseFragment : b_2() {

    /**
     * Only calls the superclass; it adds no behaviour.
     */
    override fun l() {
        super.l()
    }
}
