package com.weltelor.base.pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages are plain views kept in insertion order with their titles. The same view objects are
 * reused on every pass, with nothing inflated or recreated.
 */
class ViewListPagerAdapter: PagerAdapter() {

    private val titledViews: MutableList<Pair<String, View>> = ArrayList()

    fun addView(view: View, title: String) {
        titledViews.add(title to view)
    }

    override fun getCount(): Int {
        return titledViews.size
    }

    /**
     * instantiateItem returns the view itself as the page key, so a key matches only its own view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titledViews[position].first
    }

    private fun getTitleString(i: Int): String {
        return getPageTitle(i).toString()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(titledViews[position].second)
        return titledViews[position].second
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The view is looked up by position, not taken from obj. Both refer to the same stored
        // view.
        container.removeView(titledViews[position].second)
    }

    fun getView(i: Int): View {
        return titledViews[i].second
    }
}
