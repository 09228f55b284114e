/*
 * A list footer that shows the paging load-more state under a post feed. It inflates its layout
 * once and stays invisible until updateStatus receives a visible state. The click action from
 * setToLoadMoreAction raises the loading flag, and updateStatus later reads and clears it. A
 * network-error toast therefore appears only when a failure follows a user tap.
 */
package com.weltelor.x.group.footer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.ui.ToastUtil

class LoadMoreFooter @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by a footer tap and cleared by every state except LOADING_STATE. Only the FAILED_STATE
     * branch reads it inside this class.
     */
    private var loading: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.item_group_foot, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // INVISIBLE rather than GONE, so the footer keeps its height while nothing is shown.
        visibility = View.INVISIBLE
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setToLoadMoreAction(toLoadMore: () -> Unit) {
        setOnClickListener {
            // The flag is raised before the callback runs, so a FAILED_STATE reported
            // synchronously by toLoadMore still produces the toast.
            setLoading(true)
            toLoadMore.invoke()
        }
    }

    fun updateStatus(
        status: NetworkState,
        noMoreText: String = "已展示全部内容",
        emptyText: String = "你还没有发表过帖子"
    ) {
        if (status == NetworkState.NO_MORE_STATE) {
            visibility = View.VISIBLE
            // Disabled here and in every other branch except FAILED_STATE, so taps cannot start a
            // request when there is nothing to retry.
            this.isEnabled = false
            findViewById<TextView>(R.id.text_tip)!!.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.empty_view)!!.visibility = View.GONE
            findViewById<TextView>(R.id.text_tip)!!.text = noMoreText
            loading = false
        } else if (status == NetworkState.EMPTY_STATE) {
            visibility = View.VISIBLE
            this.isEnabled = false
            findViewById<TextView>(R.id.text_tip)!!.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.empty_view)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.empty_text_tip)!!.text = emptyText
            loading = false
        } else if (status == NetworkState.FAILED_STATE) {
            visibility = View.VISIBLE
            this.isEnabled = true
            findViewById<TextView>(R.id.text_tip)!!.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.empty_view)!!.visibility = View.GONE
            findViewById<TextView>(R.id.text_tip)!!.text = "点击加载更多"
            // Example: a tap sets loading, FAILED_STATE arrives, the toast shows and the flag
            // resets. A second FAILED_STATE without a new tap shows no toast.
            if (loading) {
                ToastUtil.showNetError()
            }
            loading = false
        } else if (status == NetworkState.LOADING_STATE) {
            visibility = View.VISIBLE
            this.isEnabled = false
            findViewById<TextView>(R.id.text_tip)!!.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.empty_view)!!.visibility = View.GONE
            findViewById<TextView>(R.id.text_tip)!!.text = "加载中..."
        } else {
            // Any other state hides the footer but keeps its space.
            visibility = View.INVISIBLE
            this.isEnabled = false
            loading = false
        }
    }

}
