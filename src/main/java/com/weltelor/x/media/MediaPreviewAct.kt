/*
 * Shows photos full screen in a pager. The companion starters pack the tapped image, a media list
 * and flags into extras, and onCreate reads them back into fields. onCreate then sets a black
 * ViewPager whose adapter builds every page through pageOf, and opens on the page whose URL
 * matches the tapped image. Each page holds a fit-center drawee that closes the screen on tap,
 * saves the photo on long press when saving is allowed, and shows the description at the bottom
 * when asked to.
 */
package com.weltelor.x.media

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.utils.ImageSaver
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.UserMedia

/**
 * Full-screen preview of photos: one image ([startSingle]) or a user's "my life" photos, paged,
 * starting at the tapped one ([start]), with their descriptions. A tap closes the preview; where
 * saving is allowed a long press saves the photo to the gallery.
 */
class MediaPreviewAct : BaseActivity() {

    companion object {
        private const val EXTRA_IMAGE = "image"
        private const val EXTRA_MEDIAS = "medias"
        private const val EXTRA_SHOW_DESCRIPTION = "showDescription"
        private const val EXTRA_FROM = "from"
        private const val EXTRA_SAVEABLE = "saveable"

        /**
         * Previews [medias], starting at the one showing [image]; [showDescription] shows each
         * photo's description, [from] tells the caller (0 profile, 1 chat profile card).
         */
        @JvmStatic
        fun start(act: Activity, image: Image?, medias: ArrayList<UserMedia>, showDescription: Boolean,
                  from: Int, saveable: Boolean) {
            act.startActivity(Intent(act, MediaPreviewAct::class.java)
                    .putExtra(EXTRA_IMAGE, image)
                    .putParcelableArrayListExtra(EXTRA_MEDIAS, medias)
                    .putExtra(EXTRA_SHOW_DESCRIPTION, showDescription)
                    .putExtra(EXTRA_FROM, from)
                    .putExtra(EXTRA_SAVEABLE, saveable))
        }

        /** Previews one image; [saveable] allows saving it with a long press. */
        @JvmStatic
        fun startSingle(act: Activity, image: Image?, saveable: Boolean) {
            // The single image is wrapped in a one-item list, with descriptions off and from set
            // to 0.
            start(act, image, arrayListOf(UserMedia(image = image)), false, 0, saveable)
        }
    }

    /**
     * Set in onCreate before the adapter is attached; the adapter reads it for the page count and
     * for each page.
     */
    private lateinit var medias: List<UserMedia>
    private var showDescription = false
    private var saveable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = intent.getParcelableExtra<Image>(EXTRA_IMAGE)
        // A missing list falls back to one item holding the image extra.
        medias = intent.getParcelableArrayListExtra<UserMedia>(EXTRA_MEDIAS) ?: arrayListOf(UserMedia(image = image))
        showDescription = intent.getBooleanExtra(EXTRA_SHOW_DESCRIPTION, false)
        saveable = intent.getBooleanExtra(EXTRA_SAVEABLE, false)

        val pager = ViewPager(this)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = PreviewPagerAdapter()
        setContentView(pager)
        // A match needs a non-null URL equal to the tapped image's. No match gives -1 and the
        // pager stays on page 0. For example, tapping the third photo gives 2.
        val first = medias.indexOfFirst { it.image?.url != null && it.image?.url == image?.url }
        if (first > 0) pager.currentItem = first
    }

    private fun pageOf(container: ViewGroup, media: UserMedia): View {
        val page = FrameLayout(container.context)
        val photo = SimpleDraweeView(container.context)
        // FIT_CENTER shows the whole photo, letterboxed on the black background.
        photo.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
        photo.setImageURI(media.image?.url)
        photo.setOnClickListener { finish() }
        if (saveable) {
            // Returning true consumes the long press so it does not also count as a tap.
            photo.setOnLongClickListener {
                ImageSaver.saveImage(media.image?.url, {
                    Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show()
                }, {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                })
                true
            }
        }
        page.addView(photo, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The description is added only when descriptions are on and the text is non-empty.
        if (showDescription && !media.description.isNullOrEmpty()) {
            val text = TextView(container.context)
            text.text = media.description
            text.setTextColor(Color.WHITE)
            // 16 dp converted to pixels; at density 3 this is 48 px, with 96 px at the bottom.
            val pad = (16 * resources.displayMetrics.density).toInt()
            text.setPadding(pad, pad, pad, pad * 2)
            page.addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        return page
    }

    /**
     * Pages are built fresh in instantiateItem and removed in destroyItem. The page view itself is
     * the key object, so isViewFromObject compares the view with that object.
     */
    private inner class PreviewPagerAdapter : PagerAdapter() {
        override fun getCount(): Int = medias.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any =
                pageOf(container, medias[position]).also { container.addView(it) }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
