// A stand-in for CropIwa's CropIwaBitmapManager (com.steelkiwi:cropiwa, not served on Maven
// Central): only its load listener, which hears whether the image could be decoded.
package com.steelkiwi.cropiwa.image;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaBitmapManager {
    public interface BitmapLoadListener {
        void onBitmapLoaded(Uri imageUri, Bitmap bitmap);

        void onLoadFailed(Throwable e);
    }
}
