package widget;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * The screen size in pixels and dp conversion for a context. Static; {@link #instance} serves the
 * callers that reach it through an instance.
 */
public class ScreenSize {
    public static final ScreenSize instance = new ScreenSize();

    private ScreenSize() {
    }

    /** Width and height of the screen in pixels, as the context's resources see it. */
    public static Point getSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static Point getScreenSize(Context context) {
        return getSize(context);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int toPx(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
