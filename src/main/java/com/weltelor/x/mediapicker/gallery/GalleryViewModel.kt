/*
 * Holds the media type and count that GalleryFragment copies from its arguments.
 */
package com.weltelor.x.mediapicker.gallery

import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel

class GalleryViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    lateinit var mediaType: String
    var mediaCount: Int = 0

}
