package com.weltelor.x.utils.image

import android.net.Uri
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.x.app.XApp
import java.io.File

fun SimpleDraweeView.setImageUrl(url: String?) {
    XApp.imageLoader.load(this, url)
}

fun SimpleDraweeView.setImageUri(uri: Uri) {
    XApp.imageLoader.load(this, uri.toString())
}

fun SimpleDraweeView.setImageFile(file: File?) {
    // Null file: nothing loads and the view keeps its current image.
    file?.let {
        XApp.imageLoader.load(this, Uri.fromFile(it).toString())
    }
}

fun SimpleDraweeView.setImageResId(resId: Int) {
    // This bypasses the image loader.
    this.setImageURI(Uri.parse("res://com.weltelor.x/$resId").toString())
}

fun SimpleDraweeView.loadBlurredUrl(url: String) {
    XApp.imageLoader.loadBlurred(this, url, 3, 25)
}
