/*
 * Feeds a swipe card deck from a nullable list of SwipeCardItemData and binds each card view
 * through a CardViewHolder cached in the view's tag. For user cards, the holder sets up the card's
 * ProfileView on every bind and sends its click, voice, verify and header long-click events to the
 * optional lambdas given to the adapter. It also logs scroll events to EventTracker. The holder
 * plays one scale animation on a shared center icon, with a different background drawable for
 * like, dislike, pull match and flower.
 */
package com.weltelor.x.main.recommends.recommend

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.collection.arrayMapOf
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeCardAdapter
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeModel
import com.weltelor.x.profile.view.ProfileView
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker

/**
 * Every callback lambda is optional; when one is null, the matching ProfileView action does
 * nothing.
 */
class RecommendSwipeAdapter(
    val context: Activity,
    val adClickListener: ((View) -> Unit)? = null,
    val headerInfoClickListener: ((View) -> Boolean)? = null,
    val myLifeGuideClickListener: (() -> Unit)? = null,
    val likeOrDislikeClickListener: ProfileView.LikeOrDislikeClickListener? = null,
    val verityClickListener: (() -> Unit)? = null,
    val voiceClickListener: (() -> Unit)? = null
) : SwipeCardAdapter() {

    /**
     * Only TYPE_USER is handled by bind. For that type, userCardModel must be non-null, because
     * bind dereferences it with !! and would throw a NullPointerException. guideCardModel and
     * cardsSource are not read in this adapter.
     */
    data class SwipeCardItemData(
        val type: Int = TYPE_USER,
        val userCardModel: UserCardModel? = null,
        val guideCardModel: GuideCardModel? = null,
        val cardsSource: String? = null
    ) {

        companion object {

            const val TYPE_USER = 0
        }

        fun isUserCard(): Boolean {
            return type == TYPE_USER
        }
    }

    /**
     * showMatchMakerAd is passed to ProfileView.showMyLifeGuide in bindUserCard. showMatchMakerAd
     * on the ProfileView is always set to true, whatever this flag holds.
     */
    data class UserCardModel(
        val user: User,
        var showMatchMakerAd: Boolean = true
    )

    data class GuideCardModel(val title: String)

    inner class CardViewHolder(val rootView: View) {
        /**
         * This is set only by bind. onSwipe reads it, so calling onSwipe before the first bind
         * throws UninitializedPropertyAccessException.
         */
        lateinit var item: SwipeCardItemData

        fun bind(item: SwipeCardItemData) {
            this.item = item
            if (item.isUserCard()) {
                bindUserCard(item.userCardModel!!)
            }
        }

        /**
         * All four show*Animation methods share the suggestProfileCenterIcon view. They swap its
         * background and then run the same scale animation, so a later call replaces the drawable
         * of an earlier one.
         */
        fun showLikeAnimation(finish: () -> Unit) {
            rootView.findViewById<ImageView>(R.id.suggestProfileCenterIcon).setBackgroundResource(R.drawable.recommend_like)
            playAnimation(rootView.findViewById(R.id.suggestProfileCenterIcon), finish)
        }

        fun showDislikeAnimation(finish: () -> Unit) {
            rootView.findViewById<ImageView>(R.id.suggestProfileCenterIcon).setBackgroundResource(R.drawable.recommend_dislike)
            playAnimation(rootView.findViewById(R.id.suggestProfileCenterIcon), finish)
        }

        fun showPullMatchAnimation(finish: () -> Unit) {
            rootView.findViewById<ImageView>(R.id.suggestProfileCenterIcon).setBackgroundResource(R.drawable.pull_match)
            playAnimation(rootView.findViewById(R.id.suggestProfileCenterIcon), finish)
        }

        fun showFlowerAnimation(finish: () -> Unit) {
            rootView.findViewById<ImageView>(R.id.suggestProfileCenterIcon).setBackgroundResource(R.drawable.flower_recommend_animator)
            playAnimation(rootView.findViewById(R.id.suggestProfileCenterIcon), finish)
        }

        fun onSwipe(swipeModel: SwipeModel, progress: Float) {
            if (item.isUserCard()) {
                onSwipeEmpty(swipeModel, progress)
            }
        }

        private fun onSwipeEmpty(swipeModel: SwipeModel, progress: Float) {
        }

        /**
         * Card views are reused across positions, so every listener, flag, scroll position and
         * padding is assigned again on each bind. Without this, a reused card would keep the
         * previous user's callbacks and state.
         */
        private fun bindUserCard(userCard: UserCardModel) {
            val user = userCard.user
            rootView.findViewById<ProfileView>(R.id.profileView).showMyLifeGuide(userCard.showMatchMakerAd)
            rootView.findViewById<ProfileView>(R.id.profileView).showAdvancedActions(true)
            rootView.findViewById<ProfileView>(R.id.profileView).showMatchMakerAd(true)
            rootView.findViewById<ProfileView>(R.id.profileView).matchMakerADClickListener = object : ProfileView.MatchMakerADClickListener {
                override fun onMatchMakerAdClick(view: View) {
                  adClickListener?.invoke(view)
                }
            }
            rootView.findViewById<ProfileView>(R.id.profileView).likeOrDislikeClickListener = likeOrDislikeClickListener
            rootView.findViewById<ProfileView>(R.id.profileView).myLifeGuideClickListener = object : ProfileView.MyLifeGuideClickListener {
                override fun onMyLifeGuideClick() {
                    myLifeGuideClickListener?.invoke()
                }
            }
            rootView.findViewById<ProfileView>(R.id.profileView).voiceListener = object : ProfileView.VoiceListener {
                override fun onPlay() {
                    voiceClickListener?.invoke()
                }
            }
            rootView.findViewById<ProfileView>(R.id.profileView).headerInfoClickListener = object : ProfileView.HeaderInfoClickListener {
                override fun onHeaderInfoLongClick(view: View): Boolean {
                    super.onHeaderInfoLongClick(view)
                    // With no listener, this returns false, so the long click is left unconsumed.
                    return headerInfoClickListener?.invoke(view)?:false
                }
            }
            rootView.findViewById<ProfileView>(R.id.profileView).verityClickListener = object : ProfileView.VerityClickListener {
                override fun onVerityClick() {
                    verityClickListener?.invoke()
                }
            }
            rootView.findViewById<ProfileView>(R.id.profileView).showGenderTip(true)
            // This resets the inner list to its top with no padding, so a reused card does not
            // open mid-scroll from the last profile.
            rootView.findViewById<ProfileView>(R.id.profileView).findViewById<RecyclerView>(R.id.profileRv).scrollToPosition(0)
            rootView.findViewById<ProfileView>(R.id.profileView).findViewById<RecyclerView>(R.id.profileRv).setPadding(0, 0, 0, 0)
            // When the account id equals Long.MIN_VALUE, the profile is bound with me = null
            // instead of the repository's current user.
            if (AccountRepository.getUserId() == Long.MIN_VALUE) {
                rootView.findViewById<ProfileView>(R.id.profileView).bindProfile(ProfileView.Profile(other = user, me = null))
            } else {
                rootView.findViewById<ProfileView>(R.id.profileView).bindProfile(ProfileView.Profile(other = user, me = UserRepository.getCurrentUser()))
            }
            rootView.findViewById<ProfileView>(R.id.profileView).profileScroll = (object : ProfileView.ProfileScrollListener {
                override fun onScrollStart() {
                }

                override fun onScrollSettled() {
                    EventTracker.sendModuleView("p_recommend_view", "e_recommend_getmore_banner")
                }

                override fun onScrollDirection(isScrollUp: Boolean) {
                    // swipe_direction is 0 for an upward scroll and 1 otherwise, sent with the id
                    // of the user on this card.
                    EventTracker.sendUserBehaviorComplement("p_recommend_view", "e_recommend_people_area", arrayMapOf<String, Any?>("swipe_direction" to if (isScrollUp) 0 else 1 , "other_uid" to user.id))
                }
            })
            // This hides any icon left over from an animation on the previous card. playAnimation
            // makes it visible again when an animation starts.
            rootView.findViewById<ImageView>(R.id.suggestProfileCenterIcon).visibility = View.INVISIBLE
        }

        /**
         * Each call loads a new Animation from resources. The icon is shown on start, and on end
         * the finish callback runs before the icon is hidden.
         */
        private fun playAnimation(view: View, function: () -> Unit) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.suggest_profile_scale)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    function.invoke()
                    view.visibility = View.INVISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                    view.visibility = View.VISIBLE
                }
            })
            view.startAnimation(animation)
        }
    }

    /**
     * While this is null, getCount returns 0, getItem returns null and bindView returns after
     * attaching a holder.
     */
    var items: List<SwipeCardItemData>? = null

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun bindView(view: View, position: Int) {
        // The holder is cached on the view under R.id.swipe_view_holder, so the first bind creates
        // it and later binds of the same view reuse it.
        val h = view.getTag(R.id.swipe_view_holder)
        val holder: CardViewHolder = if (h == null) {
            val cardViewHolder = CardViewHolder(view)
            view.setTag(R.id.swipe_view_holder, cardViewHolder)
            cardViewHolder
        } else {
            h as CardViewHolder
        }
        val model = items ?: return
        // position must be below items.size, or the list lookup throws IndexOutOfBoundsException.
        holder.bind(model[position])
    }

    override fun getItem(position: Int): Any? {
      val cards = items
      if (cards != null) {
          return cards[position]
      }

        return null
    }

    /**
     * The holder looks up profileView, profileRv and suggestProfileCenterIcon, so this layout must
     * contain those ids.
     */
    override fun getLayoutId(): Int {
        return R.layout.new_swipe_card
    }

}
