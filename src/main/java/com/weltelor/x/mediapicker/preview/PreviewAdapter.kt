/*
 * Pager adapter that uses each `Media` object itself as the page key. `instantiateItem` tags the
 * new view with its media and returns that media, `isViewFromObject` compares tags, and
 * `destroyItem` finds the view by the same tag. Videos get a `PictureView` with controls hidden,
 * while other media get a photo view loaded through the app image loader.
 */
package com.weltelor.x.mediapicker.preview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.mediapicker.loader.bean.Media
import v.fresco.photodraweeview.PhotoDraweeView

class PreviewAdapter(val context: Context, val data: ArrayList<Media>) : PagerAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view.tag == `object`
    }

    override fun getItemPosition(`object`: Any): Int {
        // Media no longer in `data` yields -1 from `indexOf`, which becomes `POSITION_NONE`, so
        // its page is dropped on the next `notifyDataSetChanged`.
        return data.indexOf(`object`).takeIf { it >= 0 } ?: POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val media = data[position]
        if (media.isVideo()) {
            val pictureView = createPictureView(context, container)
            pictureView.tag = media
            pictureView.setMedia(media)
            container.addView(pictureView)
        } else {
            val photoView = createPhotoView(context, container)
            XApp.imageLoader.load(photoView, media.uri.toString())
            photoView.tag = media
            container.addView(photoView)
        }
        return media
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val v = container.findViewWithTag<View>(`object`)
        // A video page is stopped before its view leaves the container.
        if(v is PictureView){
            v.stop(true)
        }
        if (v != null) {
            v.tag = null
            container.removeView(v)
        }
    }

    private fun createPictureView(context: Context, container: ViewGroup): PictureView {
        val view = LayoutInflater.from(context).inflate(R.layout.mediapreview_item_video, container, false) as PictureView
        // The pause button starts fully transparent and the controls start hidden, so a video page
        // opens showing only the picture.
        view.pauseButton.alpha = 0f
        view.fadeDuration = 200
        view.pauseButtonAlpha = 0f
        view.setOnClickListener(view)
        view.setControlsVisible(false)
        return view
    }

    private fun createPhotoView(context: Context, container: ViewGroup): PhotoDraweeView {
        return LayoutInflater.from(context).inflate(R.layout.general_photo_preview, container, false) as PhotoDraweeView
    }
}
