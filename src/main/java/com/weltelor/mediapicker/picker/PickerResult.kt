/*
 * Defines the Intent extra key that carries the picker's returned Uri list.
 */
package com.weltelor.mediapicker.picker

class PickerResult {
    companion object {
        /**
         * 图片返回类型，为{Uri}集合{ArrayList<Uri>}
         */
        const val selectedImageKey = "selected_image"
    }
}
