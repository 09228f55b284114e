/*
 * A ViewPager adapter that builds one card per user, filling in the avatar, name, an info line,
 * the matchmaker evaluation and three rows of tag chips taken from job, education and wealth. Taps
 * on the card go to onClickCard, and taps on the pull-wires button go to onPullWiresClick.
 * updateUsers replaces the list and the highlighted position, then calls notifyDataSetChanged.
 * Because getItemPosition always answers POSITION_NONE, the ViewPager rebuilds every page from
 * scratch. Each built view is recorded in views by position and tagged with a CardTag.
 */
package com.weltelor.x.main.recommends.picks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.weltelor.app.R
import com.weltelor.app.utils.ImageUrls
import com.weltelor.x.utils.image.toEducationLabel
import com.weltelor.x.utils.image.resolveCityName
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.describeCar
import com.weltelor.x.db.user.profile.hasCar
import com.weltelor.x.db.user.profile.describeHouse
import com.weltelor.x.db.user.profile.hasHouse
import com.weltelor.x.db.user.profile.formatIncomeRange
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.view.AvatarView
import com.weltelor.x.view.UserNameView
import com.garvolia.common.android.animation.BaseApplication

class PickCardAdapter(
    /**
    Internal callback：通知外面卡片被点击了
     */
    private val onClickCard:(user: User) -> Unit,
    /**
     * Internal callback：引导牵线.
     */
    private val onPullWiresClick: (user: User) -> Unit
) : PagerAdapter() {

    /**
     * Stays null until updateUsers is called, so getCount returns 0 and instantiateItem is never
     * reached with a null list.
     */
    var users: List<User>? = null
    /**
     * Indexed by page position and holds the last view built for each position; destroyItem does
     * not remove entries here.
     */
    var views: MutableList<View> = mutableListOf()
    /**
     * Read only inside instantiateItem, so a change affects only the pages built after it.
     */
    var currentPosition:Int = 0

    /**
     * Set as the card view's tag so code that holds only the view can recover its position and
     * user.
     */
    class CardTag(var index: Int = 0, var data: User? = null)

    fun updateUsers(users: List<User>, currentPosition:Int = 0){
        this.users = users
        this.currentPosition = currentPosition
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the inflated view itself as the page key, so matching by
        // identity is enough.
        return view===`object`
    }

    override fun getCount(): Int {
        return this.users?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val user = users!![position]
        val view = LayoutInflater.from(container.context).inflate(R.layout.picks_card, container, false)
        val ivPull = view.findViewById<ImageView>(R.id.pickPullWires)
        val userView = view.findViewById<UserNameView>(R.id.pickUserName)
        val infoView = view.findViewById<TextView>(R.id.pickUserInfo)
        val evalView = view.findViewById<TextView>(R.id.pickMatchMasterImpression)
        val avatarView = view.findViewById<AvatarView>(R.id.pickAvatar)

        val tagOne = view.findViewById<LinearLayout>(R.id.pickTagOne)
        val tagTwo = view.findViewById<LinearLayout>(R.id.pickTagTwo)
        val tagThree = view.findViewById<LinearLayout>(R.id.pickTagThree)

        // A relationType of 7 gets the alternate image and a no-op listener; any other value,
        // including a null relationship, forwards taps to onPullWiresClick.
        if (user.relationship?.relationType == 7) {
            ivPull.setImageResource(R.drawable.image_qianxianzhong)
            // Already in progress: the button does nothing
            ivPull.setOnClickListener { }
        } else {
            ivPull.setImageResource(R.drawable.image_qianxian)
            ivPull.setOnClickListener {
                onPullWiresClick(user)
            }
        }

        // The avatar is bound only when both avatarUrl and its half-size URL are non-null;
        // otherwise the view keeps its inflated state.
        UserUtils.avatarUrl(user)?.let {
            val avatarUrlForCard = ImageUrls.withSizeHalf(it)
            if (avatarUrlForCard != null) {
                avatarView.bindAvatar(avatarUrlForCard, UserUtils.isVip(user))
            }
        }
        userView.setNameStyle()
        userView.setUserInfo(user.info?.name, UserUtils.isVip(user), UserUtils.isMvip(user))

        infoView.text = BaseApplication.instance.getString(
            R.string.swipe_card_info,
            user.info?.age,
            user.info?.height,
            user.info?.life?.residence?.resolveCityName()
        )

        evalView.text = user.matchmaker?.evaluation

        // tagOne gets up to two chips, industry and then position, and each is added only when
        // non-empty.
        user.info?.let {
            if(!it.job?.industry.isNullOrEmpty()){
                tagOne.addView((LayoutInflater.from(container.context).inflate(
                    R.layout.pick_card_tag_item,
                    tagOne,
                    false
                ) as TextView).apply {
                    text = it.job?.industry
                })
            }

            if(!it.job?.position.isNullOrEmpty()){
                tagOne.addView((LayoutInflater.from(context).inflate(
                    R.layout.pick_card_tag_item,
                    tagOne,
                    false
                ) as TextView).apply {
                    text = it.job?.position
                })
            }
        }

        user.info?.education?.let {
            // A null level counts as 0, so the school chip needs a level of at least 3. For
            // example, level 2 with a school adds no school chip, while the label chip below still
            // appears whenever toEducationLabel gives non-null.
            if(!it.school.isNullOrEmpty() && (it.level ?: 0) >= 3){
                tagTwo.addView((LayoutInflater.from(context).inflate(
                    R.layout.pick_card_tag_item,
                    tagTwo,
                    false
                ) as TextView).apply {
                    text = it.school
                })
            }

            it.level.toEducationLabel()?.let {
                tagTwo.addView((LayoutInflater.from(context).inflate(
                    R.layout.pick_card_tag_item,
                    tagTwo,
                    false
                ) as TextView).apply {
                    text = it
                })
            }
        }

        user.info?.wealth?.let {
            // The income chip is added whenever wealth exists, even with a null income, which
            // leaves its text empty. After it, a house chip takes priority, so at most one of
            // house and car is shown.
            tagThree.addView((LayoutInflater.from(context).inflate(
                R.layout.pick_card_tag_item,
                tagThree,
                false
            ) as TextView).apply {
                text = it.income?.let { income -> income.formatIncomeRange() }
            })
            if (it.house.hasHouse()) {
                tagThree.addView((LayoutInflater.from(context).inflate(
                    R.layout.pick_card_tag_item,
                    tagThree,
                    false
                ) as TextView).apply {
                    text = it.house.describeHouse()
                })
            } else if (it.car.hasCar()) {
                tagThree.addView((LayoutInflater.from(context).inflate(
                    R.layout.pick_card_tag_item,
                    tagThree,
                    false
                ) as TextView).apply {
                    text = it.car.describeCar()
                })
            }

        }


        view.setOnClickListener {
            onClickCard(user)
        }
        view.tag = CardTag(position, user)

        container.addView(view)
        val cover = view.findViewById<FrameLayout>(R.id.picks_card_cover)
        // Only the card at currentPosition has its cover made fully transparent; every other card
        // keeps the cover alpha from the layout.
        if(position == currentPosition){
            cover.alpha = 0f
        }

        // Pads the list so that this position exists. With size 1 and position 3, this view is
        // added at indices 1, 2 and 3 until those pages are built.
        if(views.size<=position){
            while(views.size<=position) views.add(view)
        }else{
            views[position] = view
        }
        return view
    }

    override fun getItemPosition(`object`: Any): Int {
        // Forces notifyDataSetChanged to destroy and re-create every page instead of reusing the
        // existing views.
        return POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
