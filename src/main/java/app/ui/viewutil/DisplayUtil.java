/*
 * Converts between dp, sp and pixel units and reads screen sizes. Most methods read the display
 * metrics of the application-wide resources held in BaseApplication.instance, so they need no
 * Context and reflect that resource configuration. getRealDisplaySize fills one shared Point in
 * place, and getStatusBarHeight reads a platform dimension through the context it is given.
 */
package app.ui.viewutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.garvolia.common.android.animation.BaseApplication;

public class DisplayUtil {
    public static DisplayMetrics getDisplayMetrics() {
        return BaseApplication.instance.getResources().getDisplayMetrics();
    }

    /**
     * Created once and overwritten by each getRealDisplaySize call, so a caller that keeps the
     * returned Point sees it change on the next call.
     */
    private static Point realDisplaySize;

    /**
     * it just works in sdk 17 and higher
     */
    @RequiresApi(api = 17)
    public static Point getRealDisplaySize() {
        if (realDisplaySize == null) {
            realDisplaySize = new Point();
        }
        WindowManager windowManager = (WindowManager) BaseApplication.instance
           .getSystemService(Context.WINDOW_SERVICE);
        // Fills the shared point with the full display size in pixels.
        windowManager.getDefaultDisplay().getRealSize(realDisplaySize);
        return realDisplaySize;
    }

    /**
     * dp转成px
     */
    public static int dpToPx(float dpValue) {
        // The cast truncates toward zero: 10 dp at density 2.75 is 27.5, returned as 27; pxToDp
        // and spToPx truncate the same way.
        return (int) (dpValue * getDisplayMetrics().density);
    }

    /**
     * px转成dp
     */
    public static int pxToDp(float pxValue) {
        return (int) (pxValue / getDisplayMetrics().density);
    }


    /**
     * sp单位转换为px
     */
    public static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics());
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        DisplayMetrics dm = BaseApplication.instance.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the framework's status_bar_height dimension by name in the android package and
        // converts it to whole pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

}
