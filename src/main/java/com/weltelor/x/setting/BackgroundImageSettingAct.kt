/*
 * Shows the images offered for the profile header background and marks the current one. The
 * current image comes from the intent into selected. The image list arrives asynchronously from
 * ConfigRepository and is handed to the adapter. isSelected and onImageClick are the activity's
 * public checks for marking an image and choosing one. Choosing an image sets the result and ends
 * the screen.
 */
package com.weltelor.x.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.data.BackgroundImage
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.network.error.ErrorHandler2

/**
 * The profile header's background: the images the remote config offers, three a row, with the
 * current one marked. Tapping an image returns it ([EXTRA_BACKGROUND_IMAGE]) and closes.
 */
class BackgroundImageSettingAct : BaseActivity() {

    companion object {
        const val EXTRA_SELECTED = "extra_selected_background_image"
        const val EXTRA_BACKGROUND_IMAGE = "extra_background_image"

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, selected: BackgroundImage? = null): Intent {
            return Intent(context, BackgroundImageSettingAct::class.java).putExtra(EXTRA_SELECTED, selected)
        }
    }

    private var selected: BackgroundImage? = null
    private val adapter = BackgroundImageAdapter()

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.background_image_setting_act)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.r4start_background_setting_title)
        // When the intent has no selection, selected stays null and isSelected marks nothing.
        selected = intent.getParcelableExtra(EXTRA_SELECTED)
        val list = findViewById<RecyclerView>(R.id.backgroundImageRv)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        // The subscription is held with the activity's disposables. A null list shows as an empty
        // grid, and a failure goes to the default error handler.
        addDisposable(ConfigRepository.getInstance().getBackgroundImages()
            .subscribe({ images -> adapter.setImages(images ?: emptyList()) }, { ErrorHandler2.handleDefault(it) }))
    }

    /** The image shown as the current background: the same index, or the same url. */
    fun isSelected(image: BackgroundImage): Boolean {
        val current = selected ?: return false
        // An index on the current image decides alone. For example, a current index of 2 matches
        // any image with index 2 whatever its url. Only a current image without an index is
        // matched by url.
        return if (current.index != null) current.index == image.index else current.url == image.url
    }

    fun onImageClick(image: BackgroundImage) {
        selected = image
        // The grid is redrawn to mark the new choice before the result is set and the screen
        // closes.
        adapter.notifyDataSetChanged()
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_BACKGROUND_IMAGE, image))
        finish()
    }

    override fun pageId(): String = "p_background_setting"
}
