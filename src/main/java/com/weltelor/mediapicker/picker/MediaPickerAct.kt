/*
 * Hosts a screen for picking images, videos or both, configured by intent extras that createIntent
 * writes and initViewModel copies into a PickerViewModel. onCreate runs in a fixed order: the
 * lateinit viewModel is filled first because setupViews and observeViewModel both read it, then a
 * pager gets one gallery page per enabled media type, then LiveData observers are attached, and
 * only then is storage permission requested. Media loads only after permission is granted, and a
 * denial closes the screen. From then on the view model drives the UI through LiveData, while
 * clicks, menu actions and activity results are passed back to it.
 */
package com.weltelor.mediapicker.picker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.mediapicker.DoneMenuHelper
import com.weltelor.x.mediapicker.folder.FolderListDialog
import com.weltelor.x.mediapicker.gallery.GalleryFragment
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.ui.ToastUtil
import com.weltelor.base.pager.SimpleFragmentPagerAdapter
import com.weltelor.mediapicker.loader.MediaPicker
import com.weltelor.base.util.ext.callIf
import widget.VText

class MediaPickerAct : BaseActivity() {


    companion object {

        const val MEDIA_COUNT_KEY = "media_count"
        const val HAS_IMAGE_KEY = "has_image"
        const val HAS_VIDEO_KEY = "has_video"
        const val CROP_KEY = "crop"
        const val HAS_IMAGE_CAMERA_ICON_KEY = "has_image_camera_icon"
        const val HAS_VIDEO_CAMERA_ICON_KEY = "has_video_camera_icon"
        const val FLAG_OFF = 0
        const val FLAG_ON = 1

        /**
         * Both camera-icon extras are always written as false, so callers of this builder cannot
         * turn them on.
         */
        fun createIntent(act: Activity,
                         maxCount: Int = 1,
                         hasImage: Boolean = true,
                         hasVideo: Boolean = false,
                         crop: Boolean = false
        ): Intent {
            return Intent(act, MediaPickerAct::class.java).apply {
                putExtra(MEDIA_COUNT_KEY, maxCount)
                putExtra(HAS_IMAGE_KEY, hasImage)
                putExtra(HAS_VIDEO_KEY, hasVideo)
                putExtra(CROP_KEY, crop)
                putExtra(HAS_IMAGE_CAMERA_ICON_KEY, false)
                putExtra(HAS_VIDEO_CAMERA_ICON_KEY, false)
            }
        }

    }


    /**
     * The dialog is created lazily with an empty list and reused, so later folder lists update the
     * same instance instead of creating new dialogs.
     */
    private val imageFolderFrag by lazy { FolderListDialog.newInstance(ArrayList()) }
    lateinit var adapter: SimpleFragmentPagerAdapter
    lateinit var viewModel: PickerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_selector)
        initViewModel()
        setupViews()
        observeViewModel()
        requestPermissionThenLoad()
    }


    /**
     * On a denial the activity finishes, and the isFinishing check skips a second finish call if
     * it is already closing.
     */
    private fun requestPermissionThenLoad() {
        PermissionUtils.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                object : PermissionUtils.PermissionResultListener {
                    override fun onPermissionResult(granted: Boolean) {
                        if (granted) {
                            loadMedia()
                        } else {
                            if (!isFinishing) {
                                finish()
                            }
                        }
                    }
                },
                false,
                false)
    }

    /**
     * When an extra is missing, video is enabled by default, unlike createIntent, whose hasVideo
     * defaults to false.
     */
    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(PickerViewModel::class.java)
        viewModel.maxCount = intent.getIntExtra(MEDIA_COUNT_KEY, 1)
        viewModel.videoEnabled = intent.getBooleanExtra(HAS_VIDEO_KEY, true)
        viewModel.imageEnabled = intent.getBooleanExtra(HAS_IMAGE_KEY, true)
        viewModel.cropEnabled = intent.getBooleanExtra(CROP_KEY, false)
        viewModel.cameraEnabled = intent.getBooleanExtra(HAS_IMAGE_CAMERA_ICON_KEY, false)
        viewModel.pickerEnabled = intent.getBooleanExtra(HAS_VIDEO_CAMERA_ICON_KEY, false)
        viewModel.repo = MediaPicker(this)
    }

    /**
     * The title has three cases: both types enabled, image only, and everything else, which also
     * covers neither type being enabled.
     */
    private fun setupViews() {
        if (viewModel.imageEnabled && viewModel.videoEnabled) {
            setTitle(R.string.MEDIA_PICKER_TITLE)
        } else if (viewModel.imageEnabled) {
            setTitle(R.string.IMAGE_ALBUM_TITLE)
        } else {
            setTitle(R.string.VIDEO_ALBUM_TITLE)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (viewModel.imageEnabled) {
            if (viewModel.videoEnabled) {
                findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
                // The action bar's elevation is moved onto the tabs and the bar is flattened, so
                // the shadow falls below the tabs rather than between the bar and the tabs.
                if (Build.VERSION.SDK_INT >= 21) {
                    supportActionBar?.let { toolbar ->
                        findViewById<TabLayout>(R.id.tabs).elevation = toolbar.elevation
                        toolbar.elevation = 0f
                    }
                }
            } else {
                findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
            }
        } else {
            findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        }

        if (viewModel.isMultiSelect()) {
            findViewById<VText>(R.id.preview).visibility = View.VISIBLE
        } else {
            findViewById<VText>(R.id.preview).visibility = View.GONE
        }

        adapter = SimpleFragmentPagerAdapter(supportFragmentManager)
        // Image is added before video, so page indexes depend on the flags: with both enabled, 0
        // is image and 1 is video; with only video, 0 is video.
        viewModel.imageEnabled.callIf {
            adapter.addFragment(
                    GalleryFragment.newInstance("image", viewModel.maxCount),
                    getString(R.string.IMAGE_ALBUM_TITLE))
        }
        viewModel.videoEnabled.callIf {
            adapter.addFragment(
                    GalleryFragment.newInstance("video", viewModel.maxCount),
                    getString(R.string.VIDEO_ALBUM_TITLE))
        }

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The raw page index is passed on, so switchMode has to read it using the same
                // image-then-video order used above.
                viewModel.switchMode(position)
            }
        })
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // This comes after the adapter is set, so the tabs can take their labels from the page
        // titles passed to addFragment.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.viewPager))
        findViewById<VText>(R.id.preview).setOnClickListener {
            viewModel.previewSelected(this)
        }
        findViewById<VText>(R.id.folders).setOnClickListener {
            viewModel.buildFolderItems()
        }

    }

    private fun observeViewModel() {

        // If the dialog is not yet attached, it is shown first and then given the list, so every
        // folder-list emission ends with the dialog on screen.
        viewModel.folderItems.observe(this, Observer {
            if (imageFolderFrag.isAdded) {
                imageFolderFrag.setMediaList(it)
            } else {
                imageFolderFrag.show(supportFragmentManager, "image_bottom_sheet")
                imageFolderFrag.setMediaList(it)
            }
        })

        viewModel.toastMessage.observe(this, Observer<String> {
            ToastUtil.showShortToast(it)
        })

        // One count value drives both the preview button and the done menu item, so the two stay
        // in step.
        viewModel.selectedCount.observe(this, Observer {
            updatePreviewButton(it)
            DoneMenuHelper.updateDoneButton(this, it)
        })

        viewModel.folderName.observe(this, Observer {
            findViewById<VText>(R.id.folders).text = it
        })
    }

    /**
     * This is called only from the permission callback once access is granted, and it loads each
     * enabled type separately.
     */
    fun loadMedia() {
        if (viewModel.imageEnabled) {
            viewModel.loadMediaByType("image")
        }
        if (viewModel.videoEnabled) {
            viewModel.loadMediaByType("video")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the done item is handled here; everything else, including the home-up arrow, goes
        // to the superclass.
        return if (item?.itemId == R.id.id_menu_done) {
            viewModel.confirmSelection(this)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // In single-select mode no menu is created, and returning false keeps the menu from being
        // shown.
        if (viewModel.isMultiSelect()) {
            menuInflater.inflate(R.menu.menu_done, menu)
            // The done item starts disabled once the menu has been laid out
            findViewById<View>(android.R.id.content)?.let { content ->
                OneShotPreDrawListener.add(content) { findViewById<View>(R.id.id_menu_done)?.isEnabled = false }
            }
            return true
        }
        return false
    }

    private fun updatePreviewButton(selectedImages: Int) {
        // A count of zero disables the preview button, and any positive count enables it.
        findViewById<VText>(R.id.preview).isEnabled = selectedImages > 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded together with this activity, so the view model can react to
        // screens it launched with this activity as context.
        viewModel.onActivityResult(requestCode, resultCode, data, this)
    }

}
