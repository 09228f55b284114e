/*
 * Row of dot views that mirrors a ViewPager2. Selecting a page marks the matching dot as selected,
 * and a full adapter change rebuilds the dots. Call bindViewPager after the adapter is set,
 * because it registers only on the adapter present at that moment.
 */
package com.weltelor.x.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.weltelor.app.R

class Indicator @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int =0)
    : LinearLayout(context, attrs, defStyleAttr) {

    fun bindViewPager(viewPager: ViewPager2, currentIndex: Int) {
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                this@Indicator.selectTab(position)
            }
        })
        viewPager.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only a full onChanged rebuilds the dots. Range notifications such as inserts leave
            // them as they were, and no dots exist before the first onChanged.
            override fun onChanged() {
                super.onChanged()
                this@Indicator.removeAllViews()
                viewPager.adapter?.let {
                    val pageCount = it.itemCount
                    // A single page or an empty adapter leaves no dots. With 3 pages, three dots
                    // are inflated and currentIndex is selected, not the pager's current page.
                    if (pageCount > 1) {
                        for (index in 0 until pageCount) {
                            LayoutInflater.from(this@Indicator.context).inflate(R.layout.custom_tab_circle, this@Indicator)
                        }
                        this@Indicator.selectTab(currentIndex)
                    }
                }
            }
        })
    }

    /**
     * An index out of range, such as -1, deselects every dot.
     */
    fun selectTab(selectIndex: Int) {
        val dotCount = this@Indicator.childCount
        for (index in 0 until dotCount) {
            val childView = this@Indicator.getChildAt(index)
            childView.isSelected = selectIndex == index
        }
    }
}
