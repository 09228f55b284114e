/*
 * Shows a slide-down profile card for the other chat participant inside a MessagesAct. It slides
 * by animating the top margin of the activity's popWindowParent container. loadUser observes the
 * other user's LiveData twice: once through singleShot to fill the card via bindProfile, and
 * continuously to keep the name and online icon current. bindProfile fills the card or a
 * deactivated placeholder, then waits for a valid layout so showAfterLayout can read the measured
 * height before sliding in. The show and hide animators share contentHeight and the shown, showing
 * and animating flags, and show() and hide() do nothing until loadUser has built the animators.
 */
package com.weltelor.x.message.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.app.utils.AddressData
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.dpToPx
import com.weltelor.x.utils.image.singleShot
import com.weltelor.x.utils.image.skipNulls
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.media.MediaPreviewAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.PolynomialInterpolator
import com.garvolia.common.android.util2.FileFolders
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_message_profile_image.*
import kotlinx.android.synthetic.main.profile_popwindow_layout.view.*

class ProfilePopWindowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // The context is cast directly, so this view works only when hosted in a MessagesAct; any
    // other host throws ClassCastException on the first call below.
    private fun requireMessagesAct(): MessagesAct = context as MessagesAct

    // True when the card is open or meant to open. loadUser sets it from force, and the animators'
    // end callbacks update it. showAfterLayout starts sliding only while it is true.
    private var shown = false
    // Set only by showAfterLayout and cleared when the show animation ends; while set, each
    // animation frame calls onProfileSlide. show() leaves it false, so manual opens do not report
    // slide frames.
    private var showing = false
    var user: User? = null
    private var closeListener: (() -> Unit)? = null

    private var animating = false
    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null
    // Measured height of profilePopLayout, or -1 before the first measure; both animators use it
    // as the full slide distance.
    private var contentHeight = -1

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.profile_popwindow_layout, this, true)
    }

    fun loadUser(force: Boolean) {
        requireMessagesAct().chatViewModel().otherUserId().let {
            // The LifecycleOwner lambda supplies the activity's lifecycle, so LiveData drops this
            // observer when the activity is destroyed.
            UserRepository.getUserLiveData(it).skipNulls().singleShot().observe(LifecycleOwner { requireMessagesAct().lifecycle }, Observer {
                bindProfile(it)
            })
        }
        requireMessagesAct().chatViewModel().otherUserId().let {
            // This second observer stays attached, so later user updates still refresh the stored
            // user, the name and the online drawable.
            UserRepository.getUserLiveData(it).skipNulls().observe(LifecycleOwner { requireMessagesAct().lifecycle }, Observer {
                user = it
                userName.text = UserUtils.getDisplayName(it)
                if (UserUtils.isOnline(it)) {
                    userName.compoundDrawablePadding = 8.dpToPx()
                    userName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_online,0,0,0)
                } else {
                    userName.compoundDrawablePadding = 0.dpToPx()
                    userName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                }
            })
        }
        // Must be set before the layout callbacks reach showAfterLayout: with force true the card
        // slides in on its own, and with false a later show() is needed.
        shown = force
        // Returns early when both animators already exist, so calling loadUser again reuses them.
        initAnimators()

        if (force) {
            reportExposure()
        }
    }


    // Horizontal strip of the user's media thumbnails; a null list means zero items.
    inner class ImageAdapter : RecyclerView.Adapter<ImageViewHolder>() {
        private var medias: List<UserMedia>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return createItemHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            return bindItem(holder, position)
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.item_message_profile_image, parent, false)
            return ImageViewHolder(v)
        }

        override fun getItemCount(): Int {
            return medias?.size ?: 0
        }

        fun bindItem(holder: ImageViewHolder, position: Int) {
            val mediaList = medias
            if (mediaList != null) {
                // The whole list goes to each holder so the preview opened on tap can page through
                // every shown media.
                holder.bindMedia(mediaList[position], mediaList)
            }
        }

        /**
         * Replaces the list and rebinds all rows, because notifyDataSetChanged carries no item
         * ranges.
         */
        fun setMedias(userMediaList: List<UserMedia>) {
            this.medias = userMediaList
            notifyDataSetChanged()
        }
    }

    // Each branch ends in showAfterLayout, either at once when the relevant view already has a
    // valid layout or from a one-shot layout listener, so contentHeight is read only after
    // measuring.
    fun bindProfile(user: User) {
        if (UserUtils.isDeactivated(user)) {
            content.visibility = View.GONE
            img_logout.visibility = View.VISIBLE
            // isLaidOut plus no pending layout request means the current height is final, so there
            // is no need to wait.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                showAfterLayout()
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Removing the listener first makes it fire once; otherwise every later
                        // layout pass would call showAfterLayout and could restart the slide.
                        v.removeOnLayoutChangeListener(this)
                        showAfterLayout()
                    }
                })
            }
            // A deactivated user gets only the placeholder: the detail fields and the card click
            // listener are skipped.
            return
        }
        content.visibility = View.VISIBLE
        img_logout.visibility = View.GONE

        XApp.imageLoader.load(
            imageOther,
            UserUtils.avatarUrl(user)?.let { ImageUrls.withSizeQuarter(it) }
        )
        genderImage.setImageResource(if (UserUtils.isMale(user)) R.drawable.profile_male else R.drawable.profile_female)
        ageText.text = UserUtils.ageText(user)
        userHeight.text = UserUtils.getHeight(user)
        location.text = UserUtils.getLocation(user)
        if(UserUtils.getJob(user).isNullOrEmpty()){
            jobText.visibility = View.GONE
        }else{
            jobText.visibility = View.VISIBLE
            jobText.text = UserUtils.getJob(user)
        }

        // Newlines become spaces to keep the introduction on one line; a null or empty
        // introduction leaves the previous text in place.
        UserUtils.introduction(user)?.takeIf { !it.isNullOrEmpty() }?.let {
            introduce.text = it.replace("\n", " ").trim()
        }

        user.medias?.takeIf { !it.isNullOrEmpty() }?.let {
            // Caps the strip at 10 items, so 14 medias show the first 10. toMutableList copies the
            // subList into an ArrayList, which the ArrayList cast in bindMedia needs.
            val medias: List<UserMedia> = if (it.size > 10) it.subList(0, 10).toMutableList() else it

            imageList.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            imageList.layoutManager = layoutManager
            val imageAdapter = ImageAdapter()
            imageList.adapter = imageAdapter
            imageAdapter.setMedias(medias)

            // This waits on imageList rather than the whole view, because the strip's height adds
            // to the card height that showAfterLayout measures.
            if (ViewCompat.isLaidOut(imageList) && !imageList.isLayoutRequested) {
                showAfterLayout()
            } else {
                imageList.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        showAfterLayout()
                    }
                })
            }
        } ?: run {
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                showAfterLayout()
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        showAfterLayout()
                    }
                })
            }
        }

        // Taps on the card body report click value 0; thumbnail taps report 1.
        otherProfile.setOnClickListener {
            requireMessagesAct().onProfileClick()
            EventTracker.sendModuleClick(requireMessagesAct().pageId(), "e_chatroom_informationcard", hashMapOf(
                "chatroom_informationcard_click" to 0))
        }
    }

    // The height is captured now, but the animation start is posted to the message queue, so it
    // runs after the current layout pass finishes.
    private fun showAfterLayout() {
        contentHeight = profilePopLayout.height
        post {
            if (shown) {
                showing = true
                showAnimator?.start()
            }
        }
    }

    // Re-reads the height after the content changes and snaps the margin only when open and idle,
    // so it does not fight a running animator.
    fun updateMarginTop() {
        contentHeight = profilePopLayout.height
        if (shown && !animating) {
            setMarginTop(contentHeight)
        }
    }

    private fun initAnimators() {
        // If AnimationHelper returned null for either animator, both are rebuilt on the next call.
        if (showAnimator != null && hideAnimator != null) {
            return
        }

        val showAnimators = arrayOf<Animator>(ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val progress = it.animatedValue as Float
                // With contentHeight 400 and progress 0.25, this passes 100, and setMarginTop
                // makes the topMargin 100 minus the parent height.
                val marginTop = contentHeight * progress
                setMarginTop(marginTop.toInt())

                if (showing) {
                    requireMessagesAct().onProfileSlide()
                }
            }
        })
        // Both animators run 300 ms with a PolynomialInterpolator; if playTogether returns null,
        // the field stays null and show() or hide() does nothing.
        showAnimator = AnimationHelper
            .playTogether(true, PolynomialInterpolator(), 300, *showAnimators)
            ?.apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        animating = true
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        animating = false
                        shown = true
                        showing = false
                        // The view model is told only once the slide finishes, not when it starts.
                        requireMessagesAct().chatViewModel().setProfileShown(true)
                    }

                    // Android also calls onAnimationEnd after a cancel, so shown and the view
                    // model are still updated then.
                    override fun onAnimationCancel(animation: Animator?) {
                        animating = false
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                })
            }


        val hideAnimators = arrayOf<Animator>(ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                val progress = it.animatedValue as Float
                val marginTop = contentHeight * progress
                setMarginTop(marginTop.toInt())
            }
        })
        hideAnimator = AnimationHelper
            .playTogether(true, PolynomialInterpolator(), 300, *hideAnimators)
            ?.apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        animating = true
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        animating = false
                        shown = false
                        requireMessagesAct().chatViewModel().setProfileShown(false)
                        // The close callback fires only after the hide slide finishes, not when
                        // hide() is called.
                        closeListener?.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        animating = false
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                })
            }
    }

    // Slides the pop window by offsetting its parent's top margin by the visible height
    private fun setMarginTop(outHeight: Int) {
        val parentHeight = requireMessagesAct().findViewById<RelativeLayout>(R.id.popWindowParent).height
        val layoutParams = (requireMessagesAct().findViewById<RelativeLayout>(R.id.popWindowParent)
            .layoutParams as ViewGroup.MarginLayoutParams)
        // For example, a 600 px parent gives a topMargin of -600 at outHeight 0, fully above the
        // screen, and -200 at outHeight 400.
        layoutParams.topMargin = outHeight - parentHeight

        // requestLayout moves up through the ancestors, so the parent's changed margin takes
        // effect on the next layout pass.
        requestLayout()
    }

    fun hide() {
        // Ignored while a slide is running or when the card is already closed.
        if (!animating && shown) {
            hideAnimator?.start()
        }
    }

    fun show() {
        // Ignored while a slide is running or when already open; each accepted call also reports
        // an exposure event.
        if (!animating && !shown) {
            showAnimator?.start()

            reportExposure()
        }
    }

    fun setOnCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    private fun reportExposure() {
        EventTracker.sendModuleView(requireMessagesAct().pageId(), "e_chatroom_informationcard")
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun bindMedia(media: UserMedia?, userMediaList: List<UserMedia>) {
            XApp.imageLoader.load(
                imageView,
                media?.image?.url?.let { ImageUrls.withSizeHalf(it) }
            )
            itemView.setOnClickListener {
                // The preview receives the tapped image and the full media list; the cast requires
                // the list to be an ArrayList.
                MediaPreviewAct.start(requireMessagesAct(), media?.image, userMediaList as ArrayList<UserMedia>, true, 1, false)
                imageView.setZoomAnimationKey(FileFolders.toZoomKey(media?.image?.url))

                EventTracker.sendModuleClick(requireMessagesAct().pageId(), "e_chatroom_informationcard", hashMapOf(
                    "chatroom_informationcard_click" to 1))

            }

            val labels = AddressData.buildLifestyleTags()
            // media must be non-null and its tag must be a key of the label map, because `!!` and
            // getValue both throw otherwise.
            val tags = labels.getValue(media!!.tag)
            // A null or empty label hides the tag view and clears its text, so a reused row does
            // not show a stale tag.
            if (tags.isNullOrEmpty()) {
                messageMyLifeTag.text = null
                messageMyLifeTag.visibility = View.GONE
            } else {
                messageMyLifeTag.text = tags
                messageMyLifeTag.visibility = View.VISIBLE
            }
        }
    }
}
