/*
 * Shows the received-like count in a TextView: a non-zero count is formatted by
 * RelationshipRepository and given a suffix, and zero shows the fallback label instead.
 */
package com.weltelor.like.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import com.weltelor.x.like.relationship.RelationshipRepository

internal class LikeCountObserver(private val view: TextView) : Observer<Int> {
    override fun onChanged(t: Int?) {
        updateCountText(t)
    }


    fun updateCountText(t: Int?) {
        view.text = if (t != 0) {
            "${RelationshipRepository.formatLikeCount(t!!)}人喜欢我"
        } else {
            "谁喜欢我"
        }
    }
}
