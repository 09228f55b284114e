/*
 * Uses the same tagged add, attach and detach scheme: pages are found by title in the fragment
 * manager, and one pending transaction is shared until finishUpdate commits it. It is built on the
 * single-argument FragmentPagerAdapter constructor. The primary page is signalled only through
 * setUserVisibleHint and setMenuVisibility, with no lifecycle caps.
 */
package com.weltelor.base.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.FragmentPagerAdapter

class SimpleFragmentPagerAdapter(val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    private val titledFragments: MutableList<Pair<String, Fragment>> = ArrayList()
    /**
     * This stays null between update passes. The first instantiateItem or destroyItem in a pass
     * creates it.
     */
    private var transaction: FragmentTransaction? = null
    var currentPrimary: Fragment? = null
        private set

    fun addFragment(fragment: Fragment, title: String) {
        titledFragments.add(title to fragment)
    }

    fun clear() {
        titledFragments.clear()
        currentPrimary = null
        transaction = null
    }

    fun getFragmentByTitle(title: String): Fragment? {
        return fragmentManager.findFragmentByTag(title)
    }

    fun getFragments(): List<Fragment> {
        return titledFragments.map { it.second }
    }

    override fun getItem(i: Int): Fragment {
        return titledFragments[i].second
    }


    override fun getCount(): Int {
        return titledFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titledFragments[position].first
    }

    private fun getTitleString(i: Int): String {
        return getPageTitle(i).toString()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tag = getTitleString(position)
        if (transaction == null) transaction = fragmentManager.beginTransaction()
        // A fragment found under its title tag has survived an earlier destroyItem detach and is
        // attached again.
        var result = fragmentManager.findFragmentByTag(tag)
        if (result == null) {
            result = getItem(position)
            transaction?.add(container.id, result, tag)
        } else {
            transaction?.attach(result)
        }

        // Every page that is not primary gets setUserVisibleHint(false) and setMenuVisibility(false).
        // setPrimaryItem reverses both
        // for the chosen page.
        if (result != currentPrimary) {
            // result cannot be null here, because it was either found by tag or taken from the
            // list.
            result!!.setUserVisibleHint(false)
            result.setMenuVisibility(false)
        }
        return result
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction()
        }
        transaction?.detach(obj as Fragment)
    }

    override fun finishUpdate(container: ViewGroup) {
        // If a pass changed nothing, there is no transaction and nothing is committed.
        if (transaction != null) {
            transaction!!.commitNowAllowingStateLoss()
            transaction = null
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        // If the same page is reported again, no hint calls are made.
        if (currentPrimary != fragment) {
            if (currentPrimary != null) {
                currentPrimary?.setUserVisibleHint(false)
                currentPrimary?.setMenuVisibility(false)
            }
            fragment.setUserVisibleHint(true)
            fragment.setMenuVisibility(true)
            currentPrimary = fragment
        }
    }
}
