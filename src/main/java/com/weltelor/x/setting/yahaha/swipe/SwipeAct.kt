/*
 * Shows a card stack in an AdapterViewFlipper, with one card for each entry in the adapter's
 * drawable list, and watches the current user through the debug tool view model. The like and
 * dislike buttons both advance the flipper to the next card. Before advancing, each button
 * installs its own out animation, so the leaving card slides right for like and left for dislike.
 */
package com.weltelor.x.setting.yahaha.swipe

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterViewFlipper
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.profile.view.ProfileView
import com.weltelor.x.R
import com.weltelor.x.setting.yahaha.DebugToolVm

class SwipeAct : BaseActivity() {

    private lateinit var viewModel: DebugToolVm

    /**
     * The layout must be set before setupListeners looks up views. initViewModel must run before
     * observeViewModel because the lateinit viewModel would throw if read while unassigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_swipe)
        initViewModel()
        setupListeners()
        observeViewModel()
    }

    private fun initViewModel() {
        viewModel = getViewModel(DebugToolVm::class.java)
    }

    private fun setupListeners() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val adapter = FlipperAdapter()
        findViewById<AdapterViewFlipper>(R.id.swipeView).adapter = adapter
        // Each tap builds a new animator and assigns it before showNext, so the card leaving on
        // this tap takes this button's direction.
        findViewById<AppCompatButton>(R.id.swipeLike).setOnClickListener {
            findViewById<AdapterViewFlipper>(R.id.swipeView).apply {
                outAnimation = createRightAnimator()
            }.showNext()
        }
        findViewById<AppCompatButton>(R.id.swipeDislike).setOnClickListener {
            findViewById<AdapterViewFlipper>(R.id.swipeView).apply {
                outAnimation = createLeftAnimator()
            }.showNext()
        }

    }

    private fun observeViewModel() {
        // The observer is bound with this activity as lifecycle owner.
        viewModel.currentUser().observe(this, UserChangeObserver)
    }



    /**
     * The card count and items come from imageIds, so the flipper holds four cards. getItem
     * returns the drawable id and getItemId returns the position.
     */
    inner class FlipperAdapter: BaseAdapter(){

        private val imageIds = intArrayOf(
            R.drawable.help_ad_three,
            R.drawable.help_ad_two,
            R.drawable.help_ad_one,
            R.drawable.help_dating
        )
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Each call inflates a new cell with no parent attached, and the flipper adds it
            // itself.
            val layout =  LayoutInflater.from(this@SwipeAct).inflate(R.layout.cell, null, false)
            val profileView = layout.findViewById<ProfileView>(R.id.loadingImage)
            return layout
        }

        override fun getItem(position: Int): Any {
            return imageIds[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return imageIds.size
        }
    }

    /**
     * Being an object, this observer keeps no reference to the activity.
     */
    private object UserChangeObserver: Observer<User> {
        override fun onChanged(t: User) {
            handleUser(t)
        }

        fun handleUser(user: User){

        }
    }


    // Slides the current card out to the right.
    private fun createRightAnimator(): ObjectAnimator {
        // The value runs from 0 to 1080 pixels over 600 ms. No target is set here; the animator
        // gets one when the flipper plays it as the out animation.
        return ObjectAnimator().apply {
            duration = 600
            setFloatValues(0.0f, 1080.0f)
            propertyName = "translationX"
        }
    }

    // Slides the current card out to the left.
    private fun createLeftAnimator(): ObjectAnimator {
        // This mirrors the right animator with a negative end value, moving the card 1080 pixels
        // to the left.
        return ObjectAnimator().apply {
            duration = 600
            setFloatValues(0.0f, -1080.0f)
            propertyName = "translationX"
        }
    }

    companion object

}
