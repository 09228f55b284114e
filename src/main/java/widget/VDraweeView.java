package widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The library's Fresco image view (setImageURI, hierarchy, controller), base of the squared and
 * shaped image views.
 */
public class VDraweeView extends SimpleDraweeView {
    public VDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public VDraweeView(Context context) {
        super(context);
    }

    public VDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Names this image for the zoom animation to the full picture (see FileFolders.toZoomKey). */
    public void setZoomAnimationKey(String key) {
        setTransitionName(key);
    }
}
