/*
 * Shows two horizontal RecyclerView barrages that scroll on their own once they are filled. Each
 * list has its own MultiTypeAdapter that can show star items and empty placeholders. setTopModels
 * and setBottomModels each set the items, attach the adapter and post one linear smooth scroll
 * whose distance and time grow with the item count. The two setters do not depend on each other.
 */
package com.weltelor.x.same.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.weltelor.app.R
import com.weltelor.x.login.account.login.oneclick.BarrageEmptyBinder

import app.ui.viewutil.ViewUtils

import me.drakeet.multitype.MultiTypeAdapter

class StarBarrageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val rowCount = 10
    private val duration = 5000

    private val topAdapter: MultiTypeAdapter = MultiTypeAdapter()
    private val bottomAdapter: MultiTypeAdapter = MultiTypeAdapter()

    /**
     * Both adapters register the same two binders, so an item of any other type has no binder.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.star_barrage_view, this, true)
        topAdapter.register(StarItemAdapter.StarItemModel::class.java, StarItemAdapter())
        topAdapter.register(BarrageEmptyBinder.Model::class.java, BarrageEmptyBinder())
        bottomAdapter.register(StarItemAdapter.StarItemModel::class.java, StarItemAdapter())
        bottomAdapter.register(BarrageEmptyBinder.Model::class.java, BarrageEmptyBinder())
    }

    fun setTopModels(models: List<Any>) {
        topAdapter.items = models
        findViewById<RecyclerView>(R.id.star_barrage_view_rv_1).adapter = topAdapter
        // Posting runs the scroll after the next layout pass. For example, 3 models on a 1080px
        // screen scroll 3240px over 24000 ms.
        post {
            findViewById<RecyclerView>(R.id.star_barrage_view_rv_1).smoothScrollBy(
                    ViewUtils.getScreenWidth() * models.size, 0,
                    LinearInterpolator(), models.size * 8000)
        }
    }

    fun setBottomModels(models: List<Any>) {
        // The bottom list becomes visible only here, and it scrolls each item for 5000 ms rather
        // than the top list's 8000 ms.
        findViewById<RecyclerView>(R.id.star_barrage_view_rv_2).visibility = View.VISIBLE
        bottomAdapter.items = models
        findViewById<RecyclerView>(R.id.star_barrage_view_rv_2).adapter = bottomAdapter
        post {
            findViewById<RecyclerView>(R.id.star_barrage_view_rv_2).smoothScrollBy(
                    ViewUtils.getScreenWidth() * models.size, 0,
                    LinearInterpolator(), models.size * 5000)
        }
    }

    // Keep touches away from the auto-scrolling lists
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true for every event means no child view ever gets a touch.
        return true
    }
}
