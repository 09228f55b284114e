package fresco.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes regions of an image.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder.
     *
     * @param context A context.
     * @param uri     The URI of the image to decode.
     * @return Dimensions of the image.
     * @throws Exception if initialisation fails.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     *
     * @param sRect      the region to be decoded.
     * @param sampleSize the sample size to use for decoding.
     * @return the decoded bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * Whether the decoder is ready to decode regions.
     *
     * @return true if the decoder is ready to decode regions.
     */
    boolean isReady();

    /**
     * Clean up any resources used for the decoder.
     */
    void recycle();

}
