// A stand-in for CropIwa's CropIwaView (com.steelkiwi:cropiwa, not served on Maven Central): it
// decodes the image (scaled down to the image config's largest size), shows it fitted, and crops
// the largest centred region of the overlay's aspect ratio, scaled to the save config's size and
// written to its Uri. There is no touch panning or zooming.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaImageViewConfig;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropSaveConfig;
import com.steelkiwi.cropiwa.config.InitialPosition;
import com.steelkiwi.cropiwa.image.CropIwaBitmapManager;

import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends FrameLayout {
    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private final ImageView imageView;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Changes to the overlay config only call invalidate, and this stub draws no overlay at all;
     * CropIwa's own view draws its crop frame over the image from this config.
     */
    private final CropIwaOverlayConfig overlayConfig = new CropIwaOverlayConfig(this::invalidate);
    private final CropIwaImageViewConfig imageConfig = new CropIwaImageViewConfig(this::applyImageConfig);
    private Bitmap bitmap;
    private CropSaveCompleteListener saveListener;
    private ErrorListener errorListener;
    private CropIwaBitmapManager.BitmapLoadListener loadListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyImageConfig();
    }

    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public CropIwaImageViewConfig configureImage() {
        return imageConfig;
    }

    private void applyImageConfig() {
        // Only the initial position is taken from the image config here; its scale settings are
        // never read, while CropIwa's view uses them for the image's starting scale and zoom
        // limits.
        imageView.setScaleType(imageConfig.getImageInitialPosition() == InitialPosition.CENTER_CROP
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        saveListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setImageLoadListener(CropIwaBitmapManager.BitmapLoadListener listener) {
        loadListener = listener;
    }

    /** Whether an image is loaded, so that there is something to crop. */
    public boolean isImageLoaded() {
        return bitmap != null;
    }

    /** Decodes the image off the main thread and shows it. */
    public void setImageUri(final Uri uri) {
        bitmap = null;
        new Thread(() -> {
            try {
                final Bitmap decoded = decode(uri);
                main.post(() -> {
                    bitmap = decoded;
                    imageView.setImageBitmap(decoded);
                    if (loadListener != null) {
                        loadListener.onBitmapLoaded(uri, decoded);
                    }
                });
            } catch (final Exception e) {
                main.post(() -> {
                    if (loadListener != null) {
                        loadListener.onLoadFailed(e);
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= imageConfig.getMaxWidth()
                || bounds.outHeight / (options.inSampleSize * 2) >= imageConfig.getMaxHeight()) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IllegalArgumentException("not an image: " + uri);
        }
        return decoded;
    }

    /** Crops the centred region of the overlay's ratio and saves it as the config says. */
    public void crop(final CropSaveConfig config) {
        final Bitmap source = bitmap;
        if (source == null) {
            return;
        }
        new Thread(() -> {
            try {
                AspectRatio ratio = overlayConfig.getAspectRatio();
                int w = source.getWidth();
                int h = source.getHeight();
                if ((long) w * ratio.getHeight() > (long) h * ratio.getWidth()) {
                    w = h * ratio.getWidth() / ratio.getHeight();
                } else {
                    h = w * ratio.getHeight() / ratio.getWidth();
                }
                Bitmap region = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
                if (config.getWidth() > 0 && config.getHeight() > 0 && (w > config.getWidth() || h > config.getHeight())) {
                    float scale = Math.min((float) config.getWidth() / w, (float) config.getHeight() / h);
                    region = Bitmap.createScaledBitmap(region, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
                }
                // a file Uri is written directly (the resolver's descriptors can't be closed on a JVM without --add-opens)
                Uri dst = config.getDstUri();
                try (OutputStream out = "file".equals(dst.getScheme()) ? new java.io.FileOutputStream(dst.getPath())
                        : getContext().getContentResolver().openOutputStream(dst)) {
                    region.compress(config.getCompressFormat(), config.getQuality(), out);
                }
                main.post(() -> {
                    if (saveListener != null) {
                        saveListener.onCroppedRegionSaved(config.getDstUri());
                    }
                });
            } catch (final Exception e) {
                main.post(() -> {
                    if (errorListener != null) {
                        errorListener.onError(e);
                    }
                });
            }
        }).start();
    }
}
