/*
 * Shows the image passed in under EXTRA_IMAGE_URI in a CropIwaView with a fixed square frame, and
 * when the user taps the done menu item, crops it and saves the result as a JPEG. Callers build
 * the launch intent with createIntent. onCreate then configures the view and registers the load,
 * save and error listeners. The done tap calls cropAndSave, which passes buildSaveConfig to the
 * view. When saving completes, the saved file's Uri goes back under EXTRA_PATH with RESULT_OK. A
 * load failure hides the loading indicator and finishes without setting a result.
 */
package com.weltelor.x.mediapicker.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.steelkiwi.cropiwa.CropIwaView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.mediapicker.MediaPickerException
import com.garvolia.common.android.util2.FileFolders
import kotlinx.android.synthetic.main.activity_cropper.*
import app.ui.viewutil.ViewUtils

class CropperAct : BaseActivity() {
    /**
     * Read once in onCreate from the launch intent, and null when the caller did not put
     * EXTRA_IMAGE_URI.
     */
    private var imageUri: Uri? = null

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        setContentView(R.layout.activity_cropper)
        setHomeIndicator(R.drawable.abc_ic_ab_back_material)
        imageUri = intent.getParcelableExtra(EXTRA_IMAGE_URI)

        title = null
        // With dynamic crop off and a 1:1 ratio, the user cannot reshape the frame, so the crop
        // always matches the square output size in buildSaveConfig.
        cropView.configureOverlay()
            .setDynamicCrop(false)
            .setAspectRatio(com.steelkiwi.cropiwa.AspectRatio(1, 1))
            .setShouldDrawGrid(false)
            .apply()
        // The loaded image is limited to MAX_CROP_SIZE on each side, and zoom is held between 0.02
        // and 6, starting at 0.2 and centered inside the view.
        cropView.configureImage()
            .setImageMaxSize(MAX_CROP_SIZE, MAX_CROP_SIZE)
            .setMinScale(0.02f)
            .setMaxScale(6f)
            .setScale(0.2f)
            .setImageInitialPosition(com.steelkiwi.cropiwa.config.InitialPosition.CENTER_INSIDE)
            .apply()

        cropView.setImageUri(imageUri)

        // The Uri received here is the target file from buildSaveConfig, passed back unchanged to
        // the caller.
        cropView.setCropSaveCompleteListener { uri ->
            val intent = Intent()
            intent.putExtra(com.weltelor.x.mediapicker.crop.CropperAct.EXTRA_PATH, uri)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Errors sent to this listener, such as a failed save, close the activity without a result,
        // so the caller receives RESULT_CANCELED. Image load failures are handled separately by
        // the load listener below.
        cropView.setErrorListener(object : CropIwaView.ErrorListener {
            override fun onError(e: Throwable?) {
                finish()
            }
        })
        // Both outcomes hide the loading indicator, so it disappears whether or not the image
        // arrives.
        cropView.setImageLoadListener(object : com.steelkiwi.cropiwa.image.CropIwaBitmapManager.BitmapLoadListener {
            override fun onBitmapLoaded(uri: Uri, bitmap: Bitmap) {
                ViewUtils.setVisible(loading, false)
            }

            override fun onLoadFailed(e: Throwable) {
                ViewUtils.setVisible(loading, false)
                val restricted = e is MediaPickerException
                finish()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The title is padded with two spaces on each side to widen the tap area of the
        // always-shown action item.
        menu.add("  " + resources.getString(R.string.done) + "  ")
            .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    // Saving starts only when cropView.isImageLoaded() returns true. Otherwise the tap is
                    // still consumed and nothing happens.
                    if (cropView.isImageLoaded()) {
                        cropAndSave()
                    }
                    return true
                }
            })
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    /**
     * Builds the save config for the cropped image: a new JPEG file, 1080x1080, quality 90.
     */
    private fun buildSaveConfig(): com.steelkiwi.cropiwa.config.CropSaveConfig {
        return com.steelkiwi.cropiwa.config.CropSaveConfig.Builder(Uri.fromFile(FileFolders.newFile("jpg")))
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setSize(MAX_OUTPUT_SIZE, MAX_OUTPUT_SIZE)
            .setQuality(90)
            .build()
    }

    /**
     * Reached only from the done item after the image has loaded; the outcome comes back through
     * the save-complete or error listener set in onCreate.
     */
    private fun cropAndSave() {
        cropView.crop(buildSaveConfig())
    }

    override fun pageId(): String = "p_landingpage_photo_edit_view"

    companion object {
        const val EXTRA_IMAGE_URI: String = "image_uri"
        const val EXTRA_PATH: String = "path"

        private const val MAX_CROP_SIZE: Int = 1080
        /**
         * Kept separate from MAX_CROP_SIZE, so the load limit and the saved size can differ even
         * though both are 1080 now.
         */
        private const val MAX_OUTPUT_SIZE: Int = 1080

        /**
         * The result intent carries the saved file's Uri under EXTRA_PATH.
         */
        fun createIntent(act: Activity, uri: Uri): Intent {
            val intent = Intent(act, CropperAct::class.java)
            intent.putExtra(EXTRA_IMAGE_URI, uri)
            return intent
        }
    }
}
