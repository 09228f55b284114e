/*
 * Shows a swipeable pager over the shared companion list `selectedMedia` and lets the user toggle
 * each page into a selection list that arrives in the intent extras. `start` packs the max count,
 * start index, current selection and source into extras. `onCreate` reads them, builds the pager,
 * and keeps the title and check box in step with the page. The check box routes through
 * `updateSelection`, which enforces the limits and refreshes the done button. Done returns the
 * selection with `RESULT_OK`, and back returns it with `RESULT_CANCELED`.
 */
package com.weltelor.x.mediapicker.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.OneShotPreDrawListener
import androidx.viewpager.widget.ViewPager
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.mediapicker.DoneMenuHelper
import com.weltelor.x.mediapicker.loader.bean.Media
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.BaseApplication
import kotlinx.android.synthetic.main.activity_mediapicker_preview.*
import app.ui.viewutil.DisplayUtil

class PreviewAct : BaseActivity() {

    /**
     * Selection being edited here. `readIntent` replaces it with the extra's list when one is
     * present, and it is sent back as result data on both done and back.
     */
    var selectedImages: ArrayList<Media> = ArrayList()
    /**
     * Filled from the extra, falling back to 9. Adding stops once the selection size equals it.
     */
    private var maxCount: Int = 0
    private var startIndex: Int = 0
    lateinit var from: String

    lateinit var adapter: PreviewAdapter

    companion object Launcher {
        const val EXTRA_MEDIA_MAX_COUNT = "MEDIA_MAX_COUNT"
        const val EXTRA_START_INDEX = "START_INDEX"
        const val EXTRA_SELECTED_IMAGES = "SELECTED_IMAGES"
        const val EXTRA_FROM = "FROM"
        // Media shown in the pager; has to be set before the activity is started
        var selectedMedia: ArrayList<Media> = arrayListOf()
        const val EXTRA_RESULT_DATA = "RESULT_DATA"
        const val EXTRA_IS_DONE = "IS_DONE"
        fun start(
            act: Activity,
            maxCount: Int,
            startIndex: Int,
            selectedImages: ArrayList<Media>,
            from: String,
            requestCode: Int
        ) {
            val intent = Intent(act, PreviewAct::class.java)
            intent.putExtra(EXTRA_MEDIA_MAX_COUNT, maxCount)
            intent.putExtra(EXTRA_START_INDEX, startIndex)
            intent.putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, selectedImages)
            intent.putExtra(EXTRA_FROM, from)
            act.startActivityForResult(intent, requestCode)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With nothing to page through, the activity closes before reading extras or inflating a
        // layout.
        if (selectedMedia.isEmpty()) {
            finish()
            return
        }
        readIntent()
        setContentView(R.layout.activity_mediapicker_preview)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        pager.setPageMargin(DisplayUtil.dpToPx(8f))
        adapter = PreviewAdapter(this, selectedMedia)
        pager.adapter = adapter
        // The negated current state is the requested state. `updateSelection` returns the state
        // that actually applies, so a refused add leaves the box unchecked.
        check.setOnClickListener {
            val checkResult = updateSelection(
                selectedMedia[pager.currentItem], !check.isChecked()
            )
            check.setChecked(checkResult, true)
        }
        val listener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The title is 1-based: position 0 of 5 items shows "1/5".
                title = (position + 1).toString() + "/" + selectedMedia.size
                val media = selectedMedia[position]
                check.setChecked(selectedImages.contains(media), false)
            }
        }
        pager.addOnPageChangeListener(listener)
        // For index 0 the listener is invoked by hand, so the first page also gets its title and
        // check state.
        if (startIndex > 0) {
            pager.currentItem = startIndex
        } else {
            listener.onPageSelected(startIndex)
        }
    }

    private fun readIntent() {
        maxCount = intent.getIntExtra(EXTRA_MEDIA_MAX_COUNT, 9)
        startIndex = intent.getIntExtra(EXTRA_START_INDEX, 0)
        val selectedImages = intent.getParcelableArrayListExtra<Media>(EXTRA_SELECTED_IMAGES)
        if (selectedImages != null) {
            this.selectedImages = selectedImages
        }
        // The `!!` throws if the caller left out the FROM extra.
        from = intent.getStringExtra(EXTRA_FROM)!!
    }

    /**
     * Returns whether `current` ends up selected. Example: with maxCount 3 and 3 already selected,
     * a check request shows a toast and returns false. Unchecking removes the item and returns
     * false, and unchecking an item not in the list also returns false.
     */
    private fun updateSelection(current: Media, check: Boolean): Boolean {

        if (check) {
            if (maxCount == selectedImages.size) {
                ToastUtil.showShortToast(BaseApplication.me.getString(R.string.MEDIA_PICKER_MAX_COUNT))
                return false
            } else {
                // Only the last selected item is compared. Every add here must match its
                // video/non-video type, so videos and images are not mixed by this screen.
                if (selectedImages.isNotEmpty() && selectedImages.last().isVideo() != current.isVideo()) {
                    ToastUtil.showShortToast(BaseApplication.me.getString(R.string.MEDIA_PICKER_TYPE_DIFFRENT))
                    return false
                }
                selectedImages.add(current)
                DoneMenuHelper.updateDoneButton(this, selectedImages.size)
                return true
            }
        } else {
            if (selectedImages.contains(current)) {
                selectedImages.remove(current)
                DoneMenuHelper.updateDoneButton(this, selectedImages.size)
                return false
            }
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item != null && item.itemId == R.id.id_menu_done) {
            val intent = Intent()
            // `EXTRA_IS_DONE` lets the caller tell done apart from back, since back also sends
            // `EXTRA_RESULT_DATA`.
            intent.putExtra(EXTRA_RESULT_DATA, selectedImages)
            intent.putExtra(EXTRA_IS_DONE, true)
            setResult(Activity.RESULT_OK, intent)
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_done, menu)
        val content = findViewById<View>(android.R.id.content)
        if (content != null) {
            // Runs once, just before the content view next draws, to refresh the done button for
            // the just-inflated menu.
            OneShotPreDrawListener.add(content, {
                DoneMenuHelper.updateDoneButton(this, selectedImages.size)
            })
        }
        return true
    }

    override fun onBackPressed() {
        val intent = Intent()
        // Back still carries the selection, so the caller can keep toggles made here even though
        // the result is `RESULT_CANCELED`.
        intent.putExtra(EXTRA_RESULT_DATA, selectedImages)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }


    override fun onPause() {
        super.onPause()
        // Applies `PictureView.pause` across the window's view tree. `onDestroy` makes the same
        // call with true instead of false.
        PictureView.pause(window.decorView, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        PictureView.pause(window.decorView, true)
    }
}
