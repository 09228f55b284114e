/*
 * Hosts a two-page VIP screen: a pager with a privileges fragment and a who-likes-me fragment,
 * under a custom tab strip. onCreate sets up the status bar, inflates the layout and runs initUI,
 * which attaches the adapter, picks the start page from the launch intent and then builds the
 * tabs. Later page changes go from the tab strip's listener to updateTabStyles, which enlarges and
 * bolds the current page's title. start() is the entry point that puts the start page into the
 * intent.
 */
package com.weltelor.vip

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.weltelor.base.pager.SimpleFragmentPagerAdapter
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.vip_privilege_act.*
import app.ui.viewutil.DisplayUtil

class VipPrivilegeAct : BaseActivity() {

    private lateinit var adapter: SimpleFragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setupStatusBar(this)

        setContentView(R.layout.vip_privilege_act)
        initUI()
    }

    private fun initUI() {
        vipPrivilegeToolbar.setNavigationOnClickListener { finish() }

        tabLayout.setOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    updateTabStyles(position)
                }
            }

        )

        adapter =
            SimpleFragmentPagerAdapter(supportFragmentManager).apply {
                addFragment(VipFragment.create(), "VIP特权")
                addFragment(SeeFragment.newInstance(), "查看谁喜欢我")
            }
        viewPager.adapter = adapter

        // A null intent or a missing extra falls back to the privileges page; the value is used as
        // a page index, so TAB_WHO_LIKES_ME (1) opens the second fragment.
        val type = intent?.getIntExtra(INDEX_EXTRA, TAB_PRIVILEGE) ?: TAB_PRIVILEGE
        // Set before setupTabs so that its first styling pass reads the requested page and not
        // page 0.
        viewPager.currentItem = type

        setupTabs(viewPager)
    }

    private fun setupTabs(pager: ViewPager) {

        // The factory is installed before setViewPager, which uses it to create the tab views;
        // each tab shows the adapter's title for its position.
        tabLayout.setCustomTabView { container, position: Int, _ ->
            val tabView = layoutInflater.inflate(
                R.layout.custom_t, tabLayout, false
            )
            val textView = tabView.findViewById<TextView>(R.id.toolbar_title)
            textView.setTextColor(Color.WHITE)
            textView.text = adapter.getPageTitle(position)
            // Only the second tab gets extra padding, and its dot is made INVISIBLE, which still
            // keeps the dot's space.
            if (position == 1) {
                tabView.setPadding(
                    DisplayUtil.dpToPx(24f),
                    0,
                    DisplayUtil.dpToPx(13f),
                    0
                )
                val dot = tabView.findViewById<View>(R.id.item_subtitle_dot)
                dot.visibility = View.INVISIBLE
            }
            tabView
        }
        tabLayout.setViewPager(pager)
        // The page listener fires only on later page changes, so the starting page is styled here.
        updateTabStyles(pager.currentItem)
    }

    fun updateTabStyles(position: Int) {
        updateTabTextStyles(position)
    }

    // Enlarges and bolds the selected tab's title, shrinks the other one.
    private fun updateTabTextStyles(position: Int) {
        // Relies on tabs 0 and 1 already existing, so this runs only after setViewPager in
        // setupTabs, or from the page listener.
        val tv1 = tabLayout.getTabAt(0).findViewById<View>(R.id.toolbar_title) as TextView
        val tv2 = tabLayout.getTabAt(1).findViewById<View>(R.id.toolbar_title) as TextView

        // Any position other than 0 is treated as the second tab: position 1 makes the second
        // title 20sp bold and the first 16sp normal.
        if (position == 0) {
            tv1.textSize = 20f
            tv2.textSize = 16f
            tv1.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tv2.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        } else {
            tv1.textSize = 16f
            tv2.textSize = 20f
            tv2.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tv1.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    companion object {
        const val INDEX_EXTRA: String = "VipPrivilegeAct4.index"
        const val TAB_PRIVILEGE: Int = 0
        const val TAB_WHO_LIKES_ME: Int = 1

        /**
         * index is stored under INDEX_EXTRA and read back in initUI as the starting page; omit it
         * to open the privileges page.
         */
        fun start(activity: BaseActivity, index: Int = TAB_PRIVILEGE) {
            val intent = Intent(activity, VipPrivilegeAct::class.java)
            intent.putExtra(INDEX_EXTRA, index)
            activity.startActivity(intent)
        }
    }
}
