/*
 * Reads the vectorDrawableLeft attribute of the VText styleable and, when it resolves to a
 * drawable, sets it as the text view's left drawable through ViewUtils.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import com.garvolia.common.android.AppResources;
import app.ui.viewutil.ViewUtils;

public class TextViewDrawableHelper {
    public static void applyLeftDrawable(TextView textView, Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.ColorFilterStyleable.VText, defStyle, 0);
        Drawable leftDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leftDrawable = a.getDrawable(AppResources.ColorFilterStyleable.VText_vectorDrawableLeft);
        } else {
            // Below Lollipop, the raw resource id is resolved through AppCompatResources, which
            // can inflate vector drawables there. A value of -1 means the attribute is absent, and
            // the view is then left untouched.
            int left = a.getResourceId(AppResources.ColorFilterStyleable.VText_vectorDrawableLeft, -1);
            if (left != -1) {
                leftDrawable = AppCompatResources.getDrawable(context, left);
            }
        }
        if (leftDrawable != null) {
            ViewUtils.setLeftDrawable(textView, leftDrawable);
        }

        a.recycle();
    }
}
