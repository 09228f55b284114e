/*
 * An activity that has the user pick profile tags on two pages of a NoScrollViewPager and then
 * submits them through SimpleIntroduceViewModel. The intent's user and flag go into the view model
 * first. initViews then builds tag chips from AddressData option lists, picking the lists with
 * UserUtils.isMale. Each chip tap toggles its selected state, rescans its page and passes every
 * selected label to viewModel.updateTags. The next button moves from page one to page two, then
 * submits. The submitEnabled and progressState observers set the button's text and alpha, and the
 * button's click handler reads that alpha back as its enabled flag.
 */
package com.weltelor.x.login.user.info.introduce.simple

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.flexbox.FlexboxLayout
import com.weltelor.app.utils.AddressData
import com.weltelor.x.utils.image.applyColorSpan
import com.weltelor.base.pager.ViewListPagerAdapter
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.main.recommends.NoScrollViewPager
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil

class TagIntroduceAct : BaseActivity() {

    companion object Launcher {
        const val EXTRA_USER_KEY = "EXTRA_USER"
        const val FROM_FAKE_KEY = "INTRODUCE_ACT_EXTRA_FROM_FAKE"

        /**
         * The two extras are read back in initViewModel under the same keys, so a key changed
         * here must change there too.
         */
        fun buildIntent(context: Context, user: User, fromFake: Boolean = false): Intent {
            return Intent(context, TagIntroduceAct::class.java).apply {
                putExtra(EXTRA_USER_KEY, user)
                putExtra(FROM_FAKE_KEY, fromFake)
            }
        }
    }

    /**
     * Gets its two pages in initViews, in order, so infoPageOne is index 0 and infoPageTwo is
     * index 1, which is the index setCurrentItem(1) moves to.
     */
    private val pagerAdapter = ViewListPagerAdapter()
    /**
     * Inflated lazily with no parent, on first access in initViews; the adapter attaches it later.
     */
    private val infoPageOne: View by lazy { layoutInflater.inflate(R.layout.tag_introduce_page_1, null, false) }
    private val infoPageTwo: View by lazy { layoutInflater.inflate(R.layout.tag_introduce_page_2, null, false) }

    /**
     * Also sent with every chip-click tracking event below.
     */
    override fun pageId() = "p_landingpage_introduce_tag_self"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.simple_introduce_act)
        // Must run before initViews and observeViewModel: both read the lateinit
        // viewModel and its user, which are only set here.
        initViewModel()
        initViews()
        observeViewModel()
    }

    private lateinit var viewModel: SimpleIntroduceViewModel
    private fun initViewModel() {

        viewModel = getViewModel(SimpleIntroduceViewModel::class.java)
        viewModel.user = intent.getParcelableExtra(EXTRA_USER_KEY)
        // The FROM_FAKE_KEY flag is stored as fromSettings and defaults to false when the extra is
        // absent.
        viewModel.fromSettings = intent.getBooleanExtra(FROM_FAKE_KEY, false)
    }

    private fun initViews() {
        // shuffle mutates the returned list in place, and take(15) keeps fewer when the list is
        // shorter; for example, 20 options give 15 tags and 8 give all 8, so page one holds at
        // most 30 chips.
        var pageOneData = (if (UserUtils.isMale(viewModel.user)) AddressData.getIncomeOptions() else AddressData.getEducationOptions())
        pageOneData.shuffle()
        var pageOneDataDetail = pageOneData.take(15)
        var pageTwoData = (if (UserUtils.isMale(viewModel.user)) AddressData.getJobOptions() else AddressData.getHouseOptions())
        pageTwoData.shuffle()
        var pageTwoDataDetail = pageTwoData.take(15)

        // The first page shows 15 random tags from each of two option lists
        var pageOneDatas = ArrayList<String>()
        pageOneDatas.addAll(pageOneDataDetail)
        pageOneDatas.addAll(pageTwoDataDetail)

        // Page two uses the whole option list, with no shuffle and no 15-item cap.
        var pageTwoDatas = if (UserUtils.isMale(viewModel.user)) AddressData.getCarOptions() else AddressData.getHobbyOptions()


        findViewById<TextView>(R.id.simple_introduce_act_title).applyColorSpan("选择最符合你的个性标签 1/2",
            "1", R.color.colorAccent)

        val pagerOneView = infoPageOne.findViewById<FlexboxLayout>(R.id.tag_introduce_page_1_flex)
        for (pagerOneItem in pageOneDatas) {
            val pageview = LayoutInflater.from(this).inflate(R.layout.tag_introduce_item, pagerOneView, false)
            (pageview.findViewById<TextView>(R.id.hot_position_tag_one_title)).text = pagerOneItem
            pagerOneView.addView(pageview)
            // The listener is on the tag_root view found inside each chip, so v is that view and
            // its isSelected flag is the selection state.
            pageview.findViewById<RelativeLayout>(R.id.hot_position_tag_root).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventTracker.sendModuleClick(pageId(),"e_landingpage_introduce_tag_self_select")
                    // The cap applies only to new selections, checked against the view model's
                    // current selfTags count, so deselecting works even at 10 tags.
                    if (!v.isSelected && viewModel.selfTags.size >= 10){
                        ToastUtil.showShortToast("最多选择10个标签")
                        return
                    }
                    v.isSelected = !v.isSelected
                    if (v.isSelected) {
                        pageview.findViewById<TextView>(R.id.hot_position_tag_one_title).setTextColor(resources.getColor(R.color.white))
                    } else {
                        pageview.findViewById<TextView>(R.id.hot_position_tag_one_title).setTextColor(resources.getColor(R.color.mvip_item_title))
                    }
                    // The selected list is rebuilt from scratch on every tap by reading isSelected
                    // on each direct child of the flex layout, so it follows layout order rather
                    // than tap order.
                    var pageOneselectViewList = ArrayList<String>()
                    for (checkItem in 0 until pagerOneView.childCount) {
                        val view = pagerOneView.getChildAt(checkItem)

                        if (view.isSelected) {
                            pageOneselectViewList.add(view.findViewById<TextView>(R.id.hot_position_tag_one_title).text.toString())
                        }
                    }
                    viewModel.updateTags(pageOneselectViewList)
                }
            })
        }

        val pageTwoView = infoPageTwo.findViewById<FlexboxLayout>(R.id.tag_introduce_page_2_flex)
        for (pagerTwoItem in pageTwoDatas) {
            val pageview = LayoutInflater.from(this).inflate(R.layout.tag_introduce_item, pageTwoView, false)
            (pageview.findViewById<TextView>(R.id.hot_position_tag_one_title)).text = pagerTwoItem
            pageTwoView.addView(pageview)
            pageview.findViewById<RelativeLayout>(R.id.hot_position_tag_root).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventTracker.sendModuleClick(pageId(),"e_landingpage_introduce_tag_other_select")
                    // Same as page one, but the cap is checked against idealTags, and a different
                    // tracking event is sent.
                    if (!v.isSelected && viewModel.idealTags.size >= 10){
                        ToastUtil.showShortToast("最多选择10个标签")
                        return
                    }
                    v.isSelected = !v.isSelected
                    if (v.isSelected) {
                        pageview.findViewById<TextView>(R.id.hot_position_tag_one_title).setTextColor(resources.getColor(R.color.white))
                    } else {
                        pageview.findViewById<TextView>(R.id.hot_position_tag_one_title).setTextColor(resources.getColor(R.color.mvip_item_title))
                    }
                    var pageTwoselectViewList = ArrayList<String>()
                    for (checkItem in 0 until pageTwoView.childCount) {
                        val view = pageTwoView.getChildAt(checkItem)

                        if (view.isSelected) {
                            pageTwoselectViewList.add(view.findViewById<TextView>(R.id.hot_position_tag_one_title).text.toString())
                        }
                    }
                    // Page two passes its full selection to the same updateTags call that page one
                    // uses.
                    viewModel.updateTags(pageTwoselectViewList)
                }
            })
        }

        pagerAdapter.addView(infoPageOne, "infoPageOne")
        pagerAdapter.addView(infoPageTwo, "infoPageTwo")
        // NoScrollViewPager is used, so the only way to reach page two is the next button.
        findViewById<NoScrollViewPager>(R.id.simple_introduce_act_page).adapter = pagerAdapter



        findViewById<TextView>(R.id.simple_introduce_act_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // An alpha of 0.6 marks the button as disabled
                if (findViewById<TextView>(R.id.simple_introduce_act_next).getAlpha() == 0.6f)
                    return
                // tagType 0 means page one. The first accepted tap switches to page two and shows
                // it as disabled, and the next enabled tap goes on to submitIntroduce.
                if (viewModel.tagType == 0) {
                    // The button stays dimmed until an observer emits true and sets alpha back to
                    // 1.0f.
                    findViewById<TextView>(R.id.simple_introduce_act_next).setAlpha(0.6f)
                    findViewById<NoScrollViewPager>(R.id.simple_introduce_act_page).setCurrentItem(1)
                    viewModel.tagType = 1
                    findViewById<TextView>(R.id.simple_introduce_act_next).setText("请至少选3个标签")
                    findViewById<TextView>(R.id.simple_introduce_act_title).applyColorSpan("你希望遇见什么样的人 2/2",
                        "2", R.color.colorAccent)
                    return
                }
                viewModel.submitIntroduce()

            }
        })
    }


    private fun observeViewModel() {

        // The !! throws if the LiveData ever emits null, so it must only emit true or false.
        viewModel.submitEnabled.observe(this, Observer { enabled ->
            if (enabled!!) {
                findViewById<TextView>(R.id.simple_introduce_act_next).text = "下一步"
                findViewById<TextView>(R.id.simple_introduce_act_next).alpha = 1.0f
            } else {
                findViewById<TextView>(R.id.simple_introduce_act_next).alpha = 0.6f
                findViewById<TextView>(R.id.simple_introduce_act_next).text = "请至少选3个标签"
            }
        })
        // Uses the same mapping as submitEnabled: true gives the enabled label and full alpha, and
        // false gives the dimmed hint, so whichever LiveData emits last decides the button's
        // state.
        viewModel.progressState.observe(this, Observer { loading ->
            if (loading!!) {
                findViewById<TextView>(R.id.simple_introduce_act_next).text = "下一步"
                findViewById<TextView>(R.id.simple_introduce_act_next).alpha = 1.0f
            } else {
                findViewById<TextView>(R.id.simple_introduce_act_next).alpha = 0.6f
                findViewById<TextView>(R.id.simple_introduce_act_next).text = "请至少选3个标签"
            }
        })

    }

    /**
     * super is not called, so the back button has no effect on this screen.
     */
    override fun onBackPressed() {
        // 拦截back
    }
}
