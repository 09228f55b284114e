/*
 * Singleton click listener that shows a long toast with the dating-card wait string, used for
 * cards waiting without a countdown.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.View
import com.weltelor.app.R
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.App

internal object WaitToastClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        ToastUtil.showLongToast(App.me.getString(R.string.dating_card_click_toast_wait))
    }
}
