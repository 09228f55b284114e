/*
 * Shows two rows of sample profile cards that scroll sideways on their own. During construction it
 * inflates its layout and fills each RecyclerView with repeated Models through its own
 * MultiTypeAdapter. It then starts one long linear smoothScrollBy on each row. The second row
 * starts with a BarrageEmptyBinder spacer, so its cards sit offset from the first row. Touch
 * interception always returns true, so the rows never receive touch events.
 */
package com.weltelor.x.login.account.login.oneclick

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import app.ui.viewutil.DisplayUtil
import me.drakeet.multitype.MultiTypeAdapter

class BarrageView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attr, defStyleAttr) {

    /**
     * Milliseconds per screen width of scroll. Multiplied by repeatCount it gives the whole
     * scroll's duration: 5000 × 500 = 2,500,000 ms.
     */
    private val scrollDuration = 5000
    /**
     * The range 0..repeatCount is inclusive, so the loop runs 501 times. That gives 1503 first-row
     * items and 1002 second-row items before the spacer is added.
     */
    private val repeatCount = 500

    init {
        LayoutInflater.from(context).inflate(R.layout.barrage_view, this, true)
        MultiTypeAdapter().also {
            it.register(BarrageItemBinder.Model::class.java, BarrageItemBinder())
            val firstRowItems = mutableListOf<BarrageItemBinder.Model>()
            // This list is typed as Any so the empty spacer Model can be inserted at index 0
            // alongside the card Models.
            val secondRowItems = mutableListOf<Any>()
            // Items are repeated many times so the slow scroll never runs out of content
            for (i in 0..repeatCount) {
                firstRowItems.add(
                    BarrageItemBinder.Model(R.drawable.login_sc_header_3, "酥酥 24岁·162cm·来自成都", "希望能在茫茫人海中找到你")
                )
                firstRowItems.add(
                    BarrageItemBinder.Model(R.drawable.login_sc_header_4, "南山南 27岁·178cm·来自杭州", "找一个可以一起回家的人")
                )
                firstRowItems.add(
                    BarrageItemBinder.Model(R.drawable.login_sc_header_1, "喵酱 26岁·165cm·来自西安", "在牵手等待未来的那个人")
                )
                secondRowItems.add(
                    BarrageItemBinder.Model(R.drawable.login_sc_header_2, "亦驰 28岁·182cm·来自北京", "愿得一人心，白首不相离")
                )
                secondRowItems.add(
                    BarrageItemBinder.Model(R.drawable.login_sc_header_5, "立青 25岁·160cm·来自东莞", "性格活泼开朗，想找合拍的人")
                )
            }
            it.items = firstRowItems
            findViewById<RecyclerView>(R.id.barrage_view_rv_1).also { rv ->
                rv.adapter = it
            }
            // Scrolls 500 screen widths over 2,500,000 ms at constant speed, which is one screen
            // width every five seconds. Scrolling stops when that distance is covered or the list
            // runs out.
            findViewById<RecyclerView>(R.id.barrage_view_rv_1).smoothScrollBy((DisplayUtil.getScreenWidth() * repeatCount), 0, LinearInterpolator(), scrollDuration * repeatCount)
            MultiTypeAdapter().let { adapter ->
                adapter.register(BarrageItemBinder.Model::class.java, BarrageItemBinder())
                adapter.register(BarrageEmptyBinder.Model::class.java, BarrageEmptyBinder())
                // Leading spacer offsets the second row against the first
                secondRowItems.add(0, BarrageEmptyBinder.Model(1, 150))
                adapter.items = secondRowItems
                findViewById<RecyclerView>(R.id.barrage_view_rv_2).also { rv ->
                    rv.adapter = adapter
                }
                findViewById<RecyclerView>(R.id.barrage_view_rv_2).smoothScrollBy((DisplayUtil.getScreenWidth() * repeatCount), 0, LinearInterpolator(), scrollDuration * repeatCount)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
