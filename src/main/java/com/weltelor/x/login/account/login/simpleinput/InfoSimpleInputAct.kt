/*
 * Runs a two-page profile form after phone registration: page one takes avatar, nickname, gender,
 * birthday and height, and page two takes income, job, education, school, hometown and residence.
 * Rows with a callback get the chosen value back from SimpleInputVM directly, while nickname, job
 * and school text arrive through onActivityResult. Each handler paints its row, adds coins the
 * first time that field is filled and, under the login experiment flags, rewrites the tip banners
 * on one or both pages. The view model's LiveData streams repaint all rows from the user, switch
 * to page two, enable the next button and report avatar upload state. The view model must hold the
 * user before the views are wired, which the call order in onCreate ensures.
 */
package com.weltelor.x.login.account.login.simpleinput

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.base.pager.ViewListPagerAdapter
import com.weltelor.app.R
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.Income
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.db.user.profile.ensureInfo
import com.weltelor.x.db.user.profile.findSchool
import com.weltelor.x.db.user.profile.formatBirthDate
import com.weltelor.x.db.user.profile.formatIncomeRange
import com.weltelor.x.db.user.profile.getAvatarMedia
import com.weltelor.x.db.user.profile.getAvatarUrl
import com.weltelor.x.db.user.profile.getCityName
import com.weltelor.x.db.user.profile.getSchoolName
import com.weltelor.x.db.user.profile.isCollegeEducated
import com.weltelor.x.db.user.profile.isFemale
import com.weltelor.x.login.user.info.avatar.AvatarUploadViewModel
import com.weltelor.x.main.recommends.NoScrollViewPager
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.AddressData
import com.weltelor.x.utils.image.applyColorSpan
import com.weltelor.x.utils.image.combineNames
import com.weltelor.x.utils.image.formatIfNotNull
import com.weltelor.x.utils.image.toEducationLabel
import com.weltelor.app.utils.parseShareCode
import com.weltelor.x.view.AvatarView
import com.weltelor.x.view.BaseInfoItemView
import io.reactivex.functions.Action
import java.io.File
import java.util.Date
import kotlin.random.Random
import org.json.JSONObject
import widget.VButton

/**
 * Declared open, so subclasses inherit the whole flow. The coin total and reward flags live only
 * in this instance and are not written to the saved state, so a recreated activity starts again at
 * 40 coins with every reward unclaimed.
 */
open class InfoSimpleInputAct : BaseActivity() {
    companion object {
        const val EXTRA_USER = "USER"
        /**
         * Packs the user under EXTRA_USER. initViewModel reads the same key back with a non-null
         * assertion, so an intent built without this extra fails during onCreate.
         */
        fun newIntent(context: Context, user: User): Intent {
            return Intent(context, InfoSimpleInputAct::class.java).apply {
                putExtra(EXTRA_USER, user)
            }
        }
    }


    //第一页
    private val infoPageOne: View by lazy {
        // Inflated with no parent on first access, which happens in initViews. Every later
        // findViewById on page one goes through this single instance.
        layoutInflater.inflate(R.layout.info_simple_input_page_1, null, false)
    }
    //第二页
    private val infoPageTwo: View by lazy {
        layoutInflater.inflate(R.layout.info_simple_input_page_2, null, false)
    }
    /**
     * Filled in initViews with page one first and page two second. The basicInfoLiveData observer
     * later switches the pager to item 1.
     */
    private val pagerAdapter = ViewListPagerAdapter()


    //ViewModel
    private lateinit var viewModel: SimpleInputVM

    /**
     * Coin total quoted in the tips. It starts at 40 and each field adds to it once: 10 for avatar
     * and education, 0 for school and 5 for each of the other eight fields, so it reaches at most
     * 40 + 20 + 40 = 100.
     */
    var coins = 40

    // each flag is cleared once its reward or tip has been handed out
    var avatarTipShown = true
    var avatarRewarded = true
    var genderRewarded = true
    var birthdayRewarded = true
    var heightRewarded = true
    var positionRewarded = true
    var nickRewarded = true
    var incomeRewarded = true
    var educationRewarded = true
    var schoolRewarded = true
    var hometownRewarded = true
    var residenceRewarded = true

    /**
     * Page id passed with every tracked event sent from this screen.
     */
    override fun pageId(): String {
        return "p_landingpage_profile_view"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_simple_input_act)
        // The intent's user must be in the view model before the saved copy can replace it.
        // initViews and observeViewModel both read viewModel.user, so this order has to stay.
        initViewModel()
        // A user saved by onSaveInstanceState overrides the one from the intent, so edits made
        // before recreation are kept.
        savedInstanceState?.getParcelable<User>("editUser")?.let { viewModel.user = it }
        initViews()
        observeViewModel()
        initEmpty()
        // Runs last, after every observer is registered.
        loadData()
    }

    private fun loadData() {
        viewModel.onShown()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the user is saved. Coins and reward flags fall back to their initial values after
        // recreation.
        outState.putParcelable("editUser", viewModel.user)
    }

    private fun initViewModel() {
        viewModel = getViewModel(SimpleInputVM::class.java)
        // The non-null assertion throws here when the intent carries no user under this key.
        viewModel.user = intent.getParcelableExtra<User>("USER")!!

        // Attaches fixed page extras (is_weltelor 0, login_from phone) to the page helper.
        val pageExtras = JSONObject().apply {
            put("is_weltelor", 0)
            put("login_from", "phone")
        }
        pageHelper.setPageExtras(pageExtras)
        // A null channel is parsed as an empty string. When the parsed code's first part is
        // myteam, the saved channel is set to empty, the repository is marked logged in and the
        // parsed info is stored. initViews runs after this, so it then hides the coin tips and
        // calls submitWechatLink.
        val shareInfo = (XApp.appConfig.channel ?: "").parseShareCode()
        if (shareInfo != null && shareInfo.first == "myteam"){
            XApp.saveChannel("")
            UserRepository.loggedIn = true
            UserRepository.tokenInfo = shareInfo
        }
    }

    private fun initViews() {
        // The tags are passed to the adapter along with each view. Page one must be added first
        // because page two is selected as item 1.
        pagerAdapter.addView(infoPageOne, "infoPageOne")
        pagerAdapter.addView(infoPageTwo, "infoPageTwo")
        run {
            val infoSimpleInputPager = findViewById<NoScrollViewPager>(R.id.infoSimpleInputPager)
            infoSimpleInputPager.adapter = pagerAdapter
            // Scene 0 reports that page one is on screen. The later switch to page two reports
            // scene 1 to the same event.
            EventTracker.sendModuleView(
                pageId(),
                "e_landingpage_profile_show_area",
                mapOf("profile_show_area_scene" to 0),
            )
            // Shows the gender at once from ensureInfo's result, ahead of any userLiveData
            // emission. A null gender leaves the row as laid out.
            val info = ensureInfo(viewModel.user)
            info.gender?.run {
                showGender(this)
            }
        }
        infoPageOne.run {
            findViewById<RelativeLayout>(R.id.infoSimpleInputAvatarRoot).setOnClickListener {
                viewModel.pickAvatar(this@InfoSimpleInputAct)
            }
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputNike).setOnClickListener {
                viewModel.editName()
            }
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputGender).setOnClickListener {

                // This callback runs every time a gender is chosen, but coins rise only on the
                // first choice. A second pick therefore repeats the same total in the tip.
                viewModel.chooseGender(this@InfoSimpleInputAct) { gender ->
                    showGender(gender)
                    if (genderRewarded) {
                        genderRewarded = false
                        coins += 5
                    }
                    // The wording is chosen from viewModel.user, not from the gender argument.
                    val singlesWord = if(viewModel.user.isFemale()){"小姐姐"}else{"小哥哥"}
                    // With isIncomeLogin2, the page-one tip gets the coin icon and the highlighted
                    // total. showHighlightTip also mirrors this text to page two.
                    if (ExperimentFlags.isIncomeLogin2){
                        val tipText = "你已获得 ${coins}币，云桥目前有42万位单身"+singlesWord+"等着认识你哦"
                        showHighlightTip(tv = infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip), content = tipText, key = coins.toString())
                    }
                    // With isInterestLogin2, both tips get plain text. If both flags are on, this
                    // text replaces the highlighted one written just above.
                    if (ExperimentFlags.isInterestLogin2){
                        infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip).text = "云桥目前有42万位单身"+singlesWord+"等着认识你哦"
                        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "云桥目前有42万位单身"+singlesWord+"等着认识你哦"
                    }
                }
            }
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputBirthday).setOnClickListener {
                viewModel.chooseBirthDate(this@InfoSimpleInputAct) { date ->
                    showBirthday(date)
                    if (birthdayRewarded) {
                        birthdayRewarded = false
                        coins += 5
                    }
                    // Each call builds a fresh generator seeded with the current time. nextInt
                    // excludes its upper bound, so the count runs from 200 to 999.
                    var sameBirthdayCount = Random(System.currentTimeMillis()).nextInt(200, 1000)
                    if (ExperimentFlags.isIncomeLogin2){
                        val tipText =  "你已获得 ${coins}币，在云桥有"+sameBirthdayCount+"个用户和你同年同月同日生🍰"
                        showHighlightTip(tv = infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip), content = tipText, key = coins.toString())
                    }
                    if (ExperimentFlags.isInterestLogin2){
                        infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip).text = "在云桥有"+sameBirthdayCount+"个用户和你同年同月同日生🍰"
                        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "在云桥有"+sameBirthdayCount+"个用户和你同年同月同日生🍰"
                    }
                }
            }
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputHeight).setOnClickListener {
                viewModel.chooseHeight(this@InfoSimpleInputAct) { high ->
                    showHeight(high)
                    // Birthday and height each add 5 coins only on their first choice. For
                    // example, after gender and then height, the total is 50.
                    if (heightRewarded) {
                        heightRewarded = false
                        coins += 5
                    }
                    if (ExperimentFlags.isIncomeLogin2){
                        // Count from 100 to 199, used only in the coin tip.
                        var number = Random(System.currentTimeMillis()).nextInt(100, 200)
                        val tipText = "你已获得 ${coins}币，已为你找到到${number}个身高般配的人，完善剩下的信息找到最合适你的人吧❤️"
                        showHighlightTip(tv = infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip), content = tipText, key = coins.toString())
                    }

                    if (ExperimentFlags.isInterestLogin2){
                        // Only checks whether any gender is stored. When one is, the text uses
                        // high minus 10 for a female user and high plus 10 otherwise, so 170 gives
                        // 160cm or 180cm. With no gender stored, the text uses a fixed 169cm.
                        val info = viewModel.user.info?.gender
                        val tipText = if (info != null){
                            if (viewModel.user.isFemale()){"刚刚完成注册的人里有" + "1"+"个身高" +(high - 10) + "cm的女生和你非常般配的哦，完善剩下的信息找到最合适你的人吧"}else{
                                "刚刚完成注册的人里有" + "1"+"个身高" +(high + 10) + "cm的男生和你非常般配的哦，完善剩下的信息找到最合适你的人吧"
                            }
                        } else {"刚刚完成注册的人里有" + "1"+"个身高169" + "cm的用户和你非常般配的哦，完善剩下的信息找到最合适你的人吧"}

                        infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip).text = tipText
                        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = tipText

                    }
                }
            }

        }
        infoPageTwo.run {
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputIncome).setOnClickListener {

                // Income adds 5 coins on the first choice. Unlike the page-one fields, its tips
                // are written only to page two.
                viewModel.chooseIncome(this@InfoSimpleInputAct) { income ->
                    showIncome(income)
                    if (incomeRewarded) {
                        incomeRewarded = false
                        coins += 5
                    }
                    if (ExperimentFlags.isIncomeLogin2){
                        val tipText = "你已获得 ${coins}币，你对于另一半的收入有要求吗？云桥可以帮你找到符合你要求的人"
                        showHighlightTip(tv = infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip), content = tipText, key = coins.toString())
                    }
                    // Both wordings are built whatever the flags are, but only the
                    // isInterestLogin2 branch below uses them.
                    var gender = if (viewModel.user.isFemale()){"女生"}else{"男生"}
                    var gender2 = if (viewModel.user.isFemale()){"她们的职业有会计，英语老师，设计师，你是做什么工作的呢？"}else{"他们的职业有医生，科研人员，前端开发，你是做什么工作的呢？"}

                    if (ExperimentFlags.isInterestLogin2){
                        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "目前已为你匹配到" + "120"+"位单身"+gender+"❤️，"+gender2
                        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "目前已为你匹配到" + "120"+"位单身"+gender+"❤️，"+gender2
                    }
                }
            }
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputPosition).setOnClickListener {
                viewModel.editPosition()
            }
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputEdu).setOnClickListener {
                // Education adds 10 coins on the first choice. showEducation has already run at
                // this point, so the school row's visibility is updated before the tip is chosen.
                viewModel.chooseEducation(this@InfoSimpleInputAct) { edu ->
                    showEducation(edu)
                    if (educationRewarded) {
                        educationRewarded = false
                        coins += 10
                    }

                    if (ExperimentFlags.isIncomeLogin2){
                        // The branch reads isCollegeEducated from the stored info, not the edu
                        // argument. College-educated users are pointed at the school row, which
                        // showEducation has just made visible.
                        var tipText = if (viewModel.user.info.isCollegeEducated){
                            "你已获得 ${coins}币，填写学校优先帮你找到校友哦"
                        }else{
                            "你已获得 ${coins}币，完成最后几步查收奖励吧"
                        }

                        showHighlightTip(tv = infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip), content = tipText, key = coins.toString())
                    }

                    if (ExperimentFlags.isInterestLogin2){
                        if (viewModel.user.info.isCollegeEducated){
                            val s1 = if (viewModel.user.isFemale()){"女生"} else {"男生"}
                            infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "为你推荐的"+s1+"中有68个学历是本科以上，填写学校优先帮你找到校友哦"
                            infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "为你推荐的"+s1+"中有68个学历是本科以上，填写学校优先帮你找到校友哦"
                        }else{
                            infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "我偷偷给你准备了一个大礼包，完成最后几步查收奖励吧"
                            infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "我偷偷给你准备了一个大礼包，完成最后几步查收奖励吧"
                        }

                    }
                }
            }
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputSchool).setOnClickListener {
                viewModel.editSchool()
            }
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputHometown).setOnClickListener {
                viewModel.chooseHometown(this@InfoSimpleInputAct) { town ->
                    showHometown(town)
                    if (hometownRewarded) {
                        hometownRewarded = false
                        coins += 5
                    }
                    if (ExperimentFlags.isIncomeLogin2){

                        // The city name comes from the user through getCityName, not from the town
                        // argument the callback received.
                        var hometownTest = viewModel.user.getCityName()
                        val tipText = "你已获得 ${coins}币，在云桥找一个同城的"+ hometownTest +"老乡过年一起回家吧！"
                        showHighlightTip(tv = infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip), content = tipText, key = coins.toString())
                    }

                    if (ExperimentFlags.isInterestLogin2){
                        val hometownTest = viewModel.user.getCityName()
                        val tipText = "在云桥找一个同城的"+ hometownTest +"老乡过年一起回家吧！"
                        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = tipText
                        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = tipText

                    }
                }
            }
            findViewById<BaseInfoItemView>(R.id.infoSimpleInputResidence).setOnClickListener {
                viewModel.chooseResidence(this@InfoSimpleInputAct) { residence ->
                    showResidence(residence)
                    // Residence adds 5 coins on its first choice.
                    if (residenceRewarded) {
                        residenceRewarded = false
                        coins += 5
                    }

                    // The pronoun and the noun are both chosen from isFemale on the stored user.
                    var gender = if (viewModel.user.isFemale()){"她们"}else{"他们"}
                    var gender1 = if (viewModel.user.isFemale()){"女生"}else{"男生"}
                    val tipText = "你已获得 ${coins}币，已经帮你锁定同城的40个优质"+ gender1 +"，快去认识" + gender + "吧！"
                    // This coin tip is shown whatever the flags are. With isInterestLogin2, the
                    // plain text written below then replaces it on page two.
                    showHighlightTip(tv = infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip), content = tipText, key = coins.toString())
                    if (ExperimentFlags.isInterestLogin2){
                        var gender1 = if (viewModel.user.isFemale()){"女生"}else{"男生"}
                        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "已经帮你锁定同城的40个优质"+ gender1 +"，快去认识" + gender + "吧！"
                        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "已经帮你锁定同城的40个优质"+ gender1 +"，快去认识" + gender + "吧！"
                    }
                }
            }

        }
        findViewById<VButton>(R.id.infoSimpleInputNext).setOnClickListener {
            // Sends the current user. Whether this button can be pressed is set by
            // extraInfoLiveData.
            viewModel.onNextClicked(viewModel.user)
        }
        // Under either login experiment, the header text and size change and the step indicator is
        // coloured through applyColorSpan. The page-switch observer repeats the colouring for step
        // 2.
        if (ExperimentFlags.isIncomeLogin2 || ExperimentFlags.isInterestLogin2){
            findViewById<TextView>(R.id.info_simple_input_act_input).text = "填写基本信息，让大家了解你"
            findViewById<TextView>(R.id.info_simple_input_act_input).textSize = 18f
            //变色
            var view = findViewById<TextView>(R.id.infoSimpleInputSetup)
            view.applyColorSpan("1", "1", R.color.colorAccent)

        }
        // LongClickConsumer returns false, so the long press is reported as not handled.
        findViewById<TextView>(R.id.info_simple_input_act_input).setOnLongClickListener (LongClickConsumer)

        // Coin tips are made visible only when the repository is not marked logged in, which
        // initViewModel sets for a myteam share code. The first tip quotes the starting 40 coins.
        if (ExperimentFlags.isIncomeLogin2){
            if (!UserRepository.loggedIn){
                infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).visibility = View.VISIBLE
                infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).visibility = View.VISIBLE
                var str = "你已获得 ${coins}币，上传本人头像后获得更多奖励哦"
                showHighlightTip(tv = infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip), content = str, key = coins.toString())
            }

        }

        if (ExperimentFlags.isInterestLogin2){

            if (!UserRepository.loggedIn){
                infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).visibility = View.VISIBLE
                infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).visibility = View.VISIBLE
                // Count from 800 to 1999, written only to the page-one tip.
                var number = Random(System.currentTimeMillis()).nextInt(800, 2000)
                var str = "当前有"+number+"个小伙伴在和你一起完善资料，期待你们在云桥相遇"
                infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip).text = str
            }

        }

        // If both product flags are on, the female icon wins because it is set last.
        if (ExperimentFlags.isNewRegisterProductMale2){
            infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<ImageView>(R.id.info_simple_input_page_1_product_icon).setBackgroundResource(R.drawable.new_regsiter_income_product)
            infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<ImageView>(R.id.info_simple_input_page_2_product_icon).setBackgroundResource(R.drawable.new_regsiter_income_product)

        }
        if (ExperimentFlags.isNewRegisterProductFemale2){
            infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<ImageView>(R.id.info_simple_input_page_1_product_icon).setBackgroundResource(R.drawable.new_regsiter_income_product_female)
            infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<ImageView>(R.id.info_simple_input_page_2_product_icon).setBackgroundResource(R.drawable.new_regsiter_income_product_female)

        }

        // The null check guards the assertion on the next line. The single section is shown only
        // in this case; otherwise it is removed from layout.
        if (UserRepository.loggedIn && UserRepository.tokenInfo!=null) {
            viewModel.submitWechatLink(UserRepository.tokenInfo!!)
            findViewById<LinearLayout>(R.id.info_simple_input_act_single_root).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.info_simple_input_act_single_root).visibility = View.GONE
        }

    }

    /**
     * Stateless listener shared by reference. onLongClick always returns false.
     */
    object LongClickConsumer : View.OnLongClickListener{
        override fun onLongClick(v: View?): Boolean {
            return false
        }
    }


    /**
     * Unlike showHeight or showGender, a null residence is not skipped. It goes through
     * formatIfNotNull, and the row is always set.
     */
    private fun showResidence(residence: String?) {
        infoPageTwo.findViewById<BaseInfoItemView>(R.id.infoSimpleInputResidence).setContent(residence.formatIfNotNull())
    }

    private fun observeViewModel() {
        // Repaints every row from user.info on each emission, and a null info leaves all rows
        // unchanged. Because showEducation is among these calls, each emission with info also
        // shows a progress dialog for one second.
        viewModel.userLiveData.observe(this, Observer<User> { user ->
            user.info?.run {
                showHeight(height)
                showBirthday(birthDate)
                showGender(gender)
                showEducation(education?.level)
                showHometown(life?.homeTown)
                showIncome(wealth?.income)
                showNike(name)
                showPosition(job?.position)
                showResidence(life?.residence)
                showSchool(findSchool())
                showAvatar(avatar)
            }
        })
        // Only a true value acts; a false value does nothing, so the pager never moves back to
        // page one from here.
        viewModel.basicInfoLiveData.observe(this, Observer<Boolean> { next ->
            if (next) {
                // After 400 ms the pager moves to page two and the step indicator shows 2, either
                // as plain text or coloured under a login experiment. The single tips then follow
                // the logged-in flag, and a scene 1 view is tracked.
                runDelayed(Action {
                    findViewById<NoScrollViewPager>(R.id.infoSimpleInputPager).currentItem =
                        1
                    if (!ExperimentFlags.isIncomeLogin2 && !ExperimentFlags.isInterestLogin2){
                        findViewById<TextView>(R.id.infoSimpleInputSetup).text = "2"
                    }else{
                        var view = findViewById<TextView>(R.id.infoSimpleInputSetup)
                        view.applyColorSpan("2", "2", R.color.colorAccent)
                    }

                    if (UserRepository.loggedIn){
                        findViewById<TextView>(R.id.info_simple_input_act_single_tips).visibility = View.VISIBLE
                    }else{
                        findViewById<TextView>(R.id.info_simple_input_act_single_tips).visibility = View.GONE
                    }

                    EventTracker.sendModuleView(
                        pageId(),
                        "e_landingpage_profile_show_area",
                        mapOf("profile_show_area_scene" to 1)
                    )
                }, 400)
            }
        })
        // The next button is enabled exactly while the latest value is true.
        viewModel.extraInfoLiveData.observe(this, Observer<Boolean> { value ->
            findViewById<VButton>(R.id.infoSimpleInputNext).isEnabled = value
        })
        // The first element is an upload state, and the type of the second depends on it. It is a
        // local file path for STATE_NO_FACE and a User for STATE_SUCCESS. Any state outside the
        // four handled here is ignored.
        viewModel.uploadResultLiveData.observe(this, Observer<Pair<Int,Any?>> { pair ->
            when (pair.first) {
                // uploading
                AvatarUploadViewModel.STATE_UPLOADING -> {
                    infoPageOne.run {
                        findViewById<LinearLayout>(R.id.infoSimpleInputAvatarDetectFailed).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.infoSimpleInputAvatarContent).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.infoSimpleInputAvatar).visibility =
                            View.VISIBLE
                        findViewById<ProgressBar>(R.id.infoSimpleInputAvatarProgress).visibility =
                            View.VISIBLE
                        findViewById<SimpleDraweeView>(R.id.infoSimpleInputAvatarImage).visibility =
                            View.VISIBLE
                        // Loading a null URL clears the image while the spinner is shown.
                        XApp.imageLoader.load(findViewById<SimpleDraweeView>(R.id.infoSimpleInputAvatarImage), null as String?)
                    }
                }
                // local file, detection failed
                AvatarUploadViewModel.STATE_NO_FACE -> {
                    infoPageOne.run {
                        findViewById<LinearLayout>(R.id.infoSimpleInputAvatarDetectFailed).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.infoSimpleInputAvatar).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.infoSimpleInputAvatarContent).visibility =
                            View.GONE
                        findViewById<ProgressBar>(R.id.infoSimpleInputAvatarProgress).visibility =
                            View.GONE
                        findViewById<SimpleDraweeView>(R.id.infoSimpleInputAvatarImage).visibility =
                            View.VISIBLE
                        // The local path is turned into a file URI for the image view. The cast
                        // requires the second element to be a String.
                        val uri = Uri.fromFile(File(pair.second as String)).toString()
                        XApp.imageLoader.load(findViewById<SimpleDraweeView>(R.id.infoSimpleInputAvatarImage), uri)
                    }
                }
                // uploaded
                AvatarUploadViewModel.STATE_SUCCESS -> {
                    infoPageOne.run {
                        findViewById<LinearLayout>(R.id.infoSimpleInputAvatarDetectFailed).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.infoSimpleInputAvatarContent).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.infoSimpleInputAvatar).visibility =
                            View.VISIBLE
                        findViewById<ProgressBar>(R.id.infoSimpleInputAvatarProgress).visibility =
                            View.GONE
                        // The avatar is read from the User delivered with the state. The cast
                        // requires the second element to be a User.
                        showAvatar(getAvatarMedia(pair.second as User))
                    }
                }
                // no avatar
                AvatarUploadViewModel.STATE_FAILED -> {
                    infoPageOne.run {
                        findViewById<LinearLayout>(R.id.infoSimpleInputAvatarDetectFailed).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.infoSimpleInputAvatar).visibility =
                            View.GONE
                        findViewById<TextView>(R.id.infoSimpleInputAvatarContent).visibility =
                            View.VISIBLE
                    }
                }
            }
        })
        // Any emitted value closes the activity; the Boolean itself is not read.
        viewModel.needIntroduceLiveData.observe(this, Observer<Boolean> { need ->
            finish()
        })
        // Binds the avatar URL of the updated user to the single section's avatar view.
        viewModel.userUpdateLiveData.observe(this, Observer<User> { need ->
            findViewById<AvatarView>(R.id.info_simple_input_act_single_avatar).bindAvatar(getAvatarUrl(need))
        })
    }

    /**
     * Returns without changes when the media, its image or the image URL is missing. Only when a
     * URL exists is the placeholder text hidden and the avatar block shown.
     */
    private fun showAvatar(media: UserMedia?) {
        if (media == null) {
            return
        }
        media.image?.run {
            val url = this.url ?: return
            XApp.imageLoader.load(
                infoPageOne.findViewById<SimpleDraweeView>(
                    R.id
                        .infoSimpleInputAvatarImage
                ), url
            )
            infoPageOne.run {
                findViewById<TextView>(R.id.infoSimpleInputAvatarContent).visibility =
                    View.GONE
                findViewById<RelativeLayout>(R.id.infoSimpleInputAvatar).visibility =
                    View.VISIBLE
            }
        }
    }

    private fun showBirthday(date: Date?) {
        infoPageOne.findViewById<BaseInfoItemView>(R.id.infoSimpleInputBirthday)
            .setContent(date.formatBirthDate())
    }

    /**
     * Null leaves the row unchanged. A height of 175 shows as 175cm.
     */
    private fun showHeight(height: Int?) {
        if (height == null) {
            return
        }
        infoPageOne.findViewById<BaseInfoItemView>(R.id.infoSimpleInputHeight)
            .setContent("${height}cm")
    }

    /**
     * Null leaves the row unchanged. Otherwise the row shows the label that
     * AddressData.lookupGenderLabel returns for the value.
     */
    private fun showGender(gender: String?) {
        if (gender == null) {
            return
        }
        infoPageOne.findViewById<BaseInfoItemView>(R.id.infoSimpleInputGender)
            .setContent(AddressData.lookupGenderLabel(gender))
    }

    /**
     * When combineNames yields null, the row keeps its current text.
     */
    private fun showHometown(hometown: String?) {
        hometown.combineNames()?.run {
            infoPageTwo
                .findViewById<BaseInfoItemView>(R.id.infoSimpleInputHometown)
                .setContent(this)
        }
    }

    private fun showNike(nike: String?) {
        infoPageOne.findViewById<BaseInfoItemView>(R.id.infoSimpleInputNike).setContent(nike)
    }

    /**
     * The level argument only feeds the label at the end. Whether the school row is shown comes
     * from the stored user's info. Both branches show a progress dialog that is hidden after 1000
     * ms. A college-educated user gets the row refilled from getSchoolName and made visible.
     * Anyone else gets the school cleared and the row hidden.
     */
    private fun showEducation(level: Int?) {
        if (viewModel.user.info.isCollegeEducated) {
            showProgressDialog()
            runDelayed(Action {
                hideProgressDialog()
            }, 1000)

            showSchool(viewModel.user.getSchoolName())
            infoPageTwo
                .findViewById<BaseInfoItemView>(R.id.infoSimpleInputSchool)
                .setVisibility(View.VISIBLE)
        } else {
            showProgressDialog()
            runDelayed(Action {
                hideProgressDialog()
            }, 1000)
            showSchool(null)
            infoPageTwo
                .findViewById<BaseInfoItemView>(R.id.infoSimpleInputSchool)
                .setVisibility(View.GONE)
        }
        // The row shows the level's education label.
        infoPageTwo.findViewById<BaseInfoItemView>(R.id.infoSimpleInputEdu)
            .setContent(level.toEducationLabel())
    }

    /**
     * Accepts null, which showEducation passes to clear the row.
     */
    private fun showSchool(school: String?) {
        infoPageTwo
            .findViewById<BaseInfoItemView>(R.id.infoSimpleInputSchool)
            .setContent(school)

    }


    /**
     * Null leaves the row unchanged. Otherwise formatIncomeRange gives the row text.
     */
    private fun showIncome(income: Income?) {
        if (income == null) {
            return
        }
        infoPageTwo
            .findViewById<BaseInfoItemView>(R.id.infoSimpleInputIncome)
            .setContent(income.formatIncomeRange())
    }

    private fun showPosition(position: String?) {
        infoPageTwo.findViewById<BaseInfoItemView>(R.id.infoSimpleInputPosition)
            .setContent(position)
    }

    /**
     * Only the first image is used, and an empty list throws on the index. The upload starts
     * before coins are added. The 10 coins and the avatar tip are handed out on the first
     * selection only, whatever the later upload result is.
     */
    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        val uri = uriList[0]
        viewModel.uploadAvatar(uri, viewModel.user)
        if (avatarRewarded) {
            avatarRewarded = false
            coins += 10
        }
        if (avatarTipShown) {
            avatarTipShown = false
            if (ExperimentFlags.isIncomeLogin2){
                val str = "你已获得 ${coins}币，100%的云桥用户都是真实头像，填写下一项获得更多奖励哦~"
                showHighlightTip(tv = infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip), content = str, key = coins.toString())
            }

            if (ExperimentFlags.isInterestLogin2){
                val str = "100%的云桥用户都是真实头像哦"
                infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip).text = str
                infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = str
            }

        }
    }

    /**
     * Does not call super, so the back key only logs the click and the screen stays open.
     */
    override fun onBackPressed() {
        EventTracker.sendModuleClick(pageId(), "e_register_backkey")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Codes 1, 2 and 3 carry text under INPUT_CONTENT for nickname, job and school
        // respectively. Code 98 carries an image Uri under path. Other codes, non-OK results and
        // missing extras are ignored.
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.run {
                        val name = data.getStringExtra("INPUT_CONTENT")
                        name?.run {
                            showNike(this)
                            // The row is painted before the view model is updated. The nickname
                            // adds 5 coins, once.
                            viewModel.updateName(this)
                            if (nickRewarded) {
                                nickRewarded = false
                                coins += 5
                            }
                            if (ExperimentFlags.isIncomeLogin2){
                                val tipText = "你已获得 ${coins}币，在云桥每天都有43281个人相互认识，完成资料立刻和你同城的小伙伴sayhi"
                                showHighlightTip(tv = infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip), content = tipText, key = coins.toString())
                            }
                            if (ExperimentFlags.isInterestLogin2){
                                val tipText = "在云桥每天都有43281个人相互认识，完成资料立刻和你同城的小伙伴sayhi"
                                infoPageOne.findViewById<LinearLayout>(R.id.info_simple_input_page_1_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_1_tip).text = tipText
                                infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = tipText
                            }

                        }

                    }
                }
            }
            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.run {
                        val position = data.getStringExtra("INPUT_CONTENT")

                        position?.run {
                            showPosition(position)
                            viewModel.savePosition(position)
                            // The job adds 5 coins, once. Its tips are written only to page two.
                            if (positionRewarded) {
                                positionRewarded = false
                                coins += 5
                            }
                            if (ExperimentFlags.isIncomeLogin2){
                                val tipText = "你已获得 ${coins}币，为你找到了一些你的同行，你们应该有更多的共同话题"
                                showHighlightTip(tv = infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip), content = tipText, key = coins.toString())
                            }

                            var gender = if (viewModel.user.isFemale()){"女生"}else{"男生"}
                            if (ExperimentFlags.isInterestLogin2){
                                infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "有3个"+gender+"和你是同行哦，你们应该有更多的共同话题"
                                infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = "有3个"+gender+"和你是同行哦，你们应该有更多的共同话题"
                            }

                        }


                    }
                }
            }
            3 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.run {
                        val school = data.getStringExtra("INPUT_CONTENT")
                        school?.run {
                            showSchool(school)
                            viewModel.saveSchool(school)
                            // The school clears its flag but adds nothing, so the tip repeats the
                            // unchanged total.
                            if (schoolRewarded) {
                                schoolRewarded = false
                                coins += 0
                            }

                            if (ExperimentFlags.isIncomeLogin2){
                                // nextInt(1, 3) yields only 1 or 2.
                                var number = Random(System.currentTimeMillis()).nextInt(1, 3)
                                var gender = if (viewModel.user.isFemale()){"女生"}else{"男生"}
                                val tipText = "你已获得 ${coins}币，为你推荐的"+ gender+ "中有" + number +"个是你的校友"
                                showHighlightTip(tv = infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip), content = tipText, key = coins.toString())
                            }

                            if (ExperimentFlags.isInterestLogin2){
                                var number = Random(System.currentTimeMillis()).nextInt(1, 3)
                                var gender = if (viewModel.user.isFemale()){"女生"}else{"男生"}
                                val tipText = "为你推荐的"+ gender+ "中有" + number +"个是你的校友"
                                infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = tipText
                                infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = tipText
                            }

                        }

                    }
                }
            }
            98 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getParcelableExtra<Uri>("path")?.apply {
                        // Uploads the returned image without touching coins or the avatar tip,
                        // unlike onImagesSelected.
                        viewModel.uploadAvatar(this, viewModel.user)
                    }
                }
            }
        }
    }

    /**
     * Precondition: content must contain key with at least one character before its first
     * occurrence, or the span range becomes negative. Callers put a space just before the coin
     * total, and the icon replaces that space. For example, with a four-character prefix, a space
     * and then 45, indexOf gives 5. The icon then covers index 4 and the colour covers 5 up to 7.
     * indexOf uses the first match, so the same digits appearing earlier would move both spans.
     */
    fun showHighlightTip(content: String, key: String, tv: TextView) {
        // the character before the key is replaced by the coin icon, the key itself is colored
        var iconIndex = content.indexOf(key)-1
        val imageSpan = ImageSpan(this, R.drawable.income_register_icon)
        val spanStr = SpannableString(content)
        spanStr.setSpan(imageSpan, iconIndex, iconIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(ForegroundColorSpan(resources.getColor(R.color.bbq)), iconIndex+1, iconIndex+1 + key.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is set on both tips before their text is assigned.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.text = spanStr
        // Page two's tip always receives the same spanned text. A page-one tip is therefore
        // mirrored on page two, and when tv is page two's tip it is simply set again.
        val pageTwoTip = infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip)
        pageTwoTip.movementMethod = LinkMovementMethod.getInstance()
        infoPageTwo.findViewById<LinearLayout>(R.id.info_simple_input_page_2_income_tip_root).findViewById<TextView>(R.id.info_simple_input_page_2_tip).text = spanStr
    }

    private fun initEmpty() {}

}
