/*
 * Holds an ordered list of title and fragment pairs and adds each page to the fragment manager
 * with its title as the tag, so a later instantiateItem finds that fragment again and reattaches
 * it instead of adding it twice. instantiateItem, setPrimaryItem and destroyItem all write into
 * one pending transaction, opened when first needed. finishUpdate commits that transaction and
 * drops it, so each update pass of the pager must end there. The page in currentPrimary is lifted.
 * The other pages are held back, either by capping their lifecycle or by clearing their user
 * visible hint, depending on behavior.
 */
package com.weltelor.base.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle

/**
 * Implementation of [androidx.viewpager.widget.PagerAdapter] that
 * represents each page as a [androidx.fragment.app.Fragment] that is persistently
 * kept in the fragment manager.
 */
class LifecycleFragmentPagerAdapter(val fragmentManager: FragmentManager, private val behavior: Int) : FragmentPagerAdapter(fragmentManager, behavior) {
    /**
     * List order is page order, and each title doubles as a fragment tag, so titles should differ
     * for positions to map to separate fragments.
     */
    private val titledFragments: MutableList<Pair<String, Fragment>> = ArrayList()
    var currentPrimary: Fragment? = null
        private set
    /**
     * The pending transaction shared across one update pass. It is null when nothing is queued.
     */
    private var transaction: FragmentTransaction? = null

    fun addFragment(fragment: Fragment, title: String) {
        titledFragments.add(title to fragment)
    }

    fun clear() {
        titledFragments.clear()
        currentPrimary = null
        transaction = null
    }

    /**
     * This searches the fragment manager, not the list, so it gives null for a page that has not
     * been instantiated yet.
     */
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
        return titledFragments.count()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titledFragments[position].first
    }

    private fun getTitleString(i: Int): String {
        return getPageTitle(i).toString()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val title = getTitleString(position)
        if (transaction == null) transaction = fragmentManager.beginTransaction()
        // A fragment that is still registered under this tag, for example one detached by
        // destroyItem, is attached again rather than replaced by the list entry.
        var fragment: Fragment? = fragmentManager.findFragmentByTag(title)
        if (fragment == null) {
            fragment = getItem(position)
            transaction?.add(container.id, fragment, title)
        } else {
            transaction?.attach(fragment)
        }
        // Pages other than the primary are held back: with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        // they are capped at STARTED, otherwise setUserVisibleHint(false) is applied.
        // setPrimaryItem lifts the one chosen.
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false)
            if (behavior == FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                transaction?.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            } else {
                fragment.setUserVisibleHint(false)
            }
        }
        return fragment
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment: Fragment = obj as Fragment
        val current = currentPrimary
        // This compares by identity, so calling it again for the page that is already primary
        // changes nothing.
        if (fragment !== current) {
            if (current != null) {
                current.setMenuVisibility(false)
                // The old primary drops to STARTED, so at most one page managed here is RESUMED.
                if (behavior == FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    if (transaction == null) {
                        transaction = fragmentManager.beginTransaction()
                    }
                    transaction?.setMaxLifecycle(current, Lifecycle.State.STARTED)
                } else {
                    currentPrimary?.setUserVisibleHint(false)
                }
            }
            fragment.setMenuVisibility(true)
            if (behavior == FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction()
                }
                transaction?.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            } else {
                fragment.setUserVisibleHint(true)
            }
            currentPrimary = fragment
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction()
        }
        transaction?.detach(obj as Fragment)
    }

    override fun finishUpdate(container: ViewGroup) {
        // The commit runs synchronously and does not throw after state has been saved. Clearing
        // the field makes the next pass open a fresh transaction.
        transaction?.commitNowAllowingStateLoss()
        transaction = null
    }
}
