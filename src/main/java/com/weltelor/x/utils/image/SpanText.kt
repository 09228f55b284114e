/*
 * Styles part of a TextView's text: contentStr becomes a SpannableString, spans go over a key's
 * range, and the result is assigned to text. Each range runs from the first indexOf(key) to that
 * index plus key.length, so only the first occurrence is styled. A key missing from contentStr
 * gives -1, which setSpan rejects. The clickable variants also set LinkMovementMethod, which is
 * what delivers taps to ClickableSpan.onClick.
 */
package com.weltelor.x.utils.image

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes

/**
 * For contentStr "Agree to Terms" and key "Terms", indexOf gives 9, so both spans cover 9 until
 * 14, the end of the string.
 */
fun TextView.applyClickableSpan(contentStr: String, key: String,@ColorRes color:Int, onClickListener:()->Unit) {
    val spannableString = SpannableString(contentStr)
    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {//设置文字的点击事件
            onClickListener.invoke()
        }
        // super sets the paint to the link color and turns the underline on; only the underline is
        // then removed.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false//去除下划线
        }
    }
    spannableString.setSpan(clickableSpan, contentStr.indexOf(key), contentStr.indexOf(key) + key.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // The color span covers the same range as the click span, so the tappable word is drawn in
    // this color.
    spannableString.setSpan(
        ForegroundColorSpan(resources.getColor(color)),
        contentStr.indexOf(key),
        contentStr.indexOf(key) + key.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = spannableString
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Works like applyClickableSpan for two keys, each with its own listener and color. Each key's
 * range is found on its own, so both keys must occur in contentStr.
 */
fun TextView.applyDualClickableSpans(contentStr: String, key1: String,@ColorRes color1:Int,key2:String,@ColorRes color2: Int,
                                     onClickListener1:()->Unit,onClickListener2:()->Unit) {
    val spannableString = SpannableString(contentStr)
    val clickableSpan1 = object : ClickableSpan() {
        override fun onClick(widget: View) {//设置文字的点击事件
            onClickListener1.invoke()
        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false//去除下划线
        }
    }
    spannableString.setSpan(clickableSpan1, contentStr.indexOf(key1), contentStr.indexOf(key1) + key1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    val clickableSpan2 = object : ClickableSpan() {
        override fun onClick(widget: View) {//设置文字的点击事件
            onClickListener2.invoke()
        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false//去除下划线
        }
    }
    spannableString.setSpan(clickableSpan2, contentStr.indexOf(key2), contentStr.indexOf(key2) + key2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannableString.setSpan(
        ForegroundColorSpan(resources.getColor(color1)),
        contentStr.indexOf(key1),
        contentStr.indexOf(key1) + key1.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannableString.setSpan(
        ForegroundColorSpan(resources.getColor(color2)),
        contentStr.indexOf(key2),
        contentStr.indexOf(key2) + key2.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = spannableString
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Colors only, with no click handling, so no movement method is set.
 */
fun TextView.applyColorSpan(contentStr: String, key: String,@ColorRes color: Int) {
    val spannableString = SpannableString(contentStr)
    spannableString.setSpan(
        ForegroundColorSpan(resources.getColor(color)),
        contentStr.indexOf(key),
        contentStr.indexOf(key) + key.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = spannableString
}

/**
 * 文中有两处颜色填充
 */
fun TextView.applyDualColorSpans(contentStr: String, key1: String,@ColorRes color1:Int,key2:String,@ColorRes color2: Int) {
    // Two color spans, one over the first occurrence of key1 and one over the first occurrence of
    // key2.
    val spannableString = SpannableString(contentStr)
    spannableString.setSpan(
        ForegroundColorSpan(resources.getColor(color1)),
        contentStr.indexOf(key1),
        contentStr.indexOf(key1) + key1.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannableString.setSpan(
        ForegroundColorSpan(resources.getColor(color2)),
        contentStr.indexOf(key2),
        contentStr.indexOf(key2) + key2.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    this.text = spannableString
}

fun TextView.applyBoldSpan(contentStr: String, key1: String) {
    val spannableString = SpannableString(contentStr)
    // 创建一个样式
    val styleSpan = StyleSpan(Typeface.BOLD)//字体加粗
    // Only key1's length is used: the bold span always starts at index 0, so key1 is treated as
    // the text's prefix. For example, "Note" bolds the first four characters. A key1 longer than
    // contentStr is rejected by setSpan.
    spannableString.setSpan(
        styleSpan,
        0,
        key1.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    text = spannableString
}
