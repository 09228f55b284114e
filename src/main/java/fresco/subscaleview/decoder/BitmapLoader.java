package fresco.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Loads a whole image from a URI as a bitmap.
 */
public interface BitmapLoader {

    /**
     * Decodes the whole image at once. Any failure is thrown to the caller.
     */
    Bitmap load(Context context, Uri uri) throws Exception;

}
