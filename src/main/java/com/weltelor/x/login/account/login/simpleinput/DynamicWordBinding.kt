/*
 * Fills a title and a body TextView from a DynamicWord, then passes each highlight phrase found in
 * either text to applyColorSpan with colorAccent. A null word leaves both views untouched.
 */
package com.weltelor.x.login.account.login.simpleinput

import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.utils.image.applyColorSpan
import com.weltelor.x.common.config.data.DynamicWord

fun bindDynamicWord(
    titleTextView: TextView,
    contextTextView: TextView,
    word: DynamicWord? = null
) {
    if (word == null) {
        return
    }
    val title = word.title ?: ""
    val str = word.content ?: ""
    titleTextView.text = title
    contextTextView.text = str
    word.highLights?.forEach {
        // A null title or content counts as -1, so no span is applied. With content "Join VIP" and
        // highlight "VIP", only the body view is spanned.
        if ((word.title?.indexOf(it) ?: -1) >= 0) {
            titleTextView.applyColorSpan(
                title,
                it,
                R.color.colorAccent
            )
        }
        if ((word.content?.indexOf(it) ?: -1) >= 0) {
            contextTextView.applyColorSpan(
                str, it,
                R.color.colorAccent
            )
        }
    }
}
