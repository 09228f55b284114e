/*
 * Extends AppCompatTextView so that each constructor runs initAttributes after the superclass has
 * applied the layout's attributes. Typeface and left drawable come from helper classes, and then
 * the enableEmojis flag is read. While that flag is on, setText routes every non-empty text
 * through EmojiUtil's small-emoji conversion, and setTextAppearance lets TypefaceUtils wrap the
 * superclass call.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.garvolia.common.android.AppResources;

import app.ui.viewutil.EmojiUtil;

/**
 * The library's TextView: the typeface and left vector drawable of the VText attributes, and
 * "[name]" emojis drawn as images when enableEmojis is set.
 */
public class VText extends AppCompatTextView {
    /**
     * Read only from layout attributes, never in the layout editor; changing it through the setter
     * affects only text set afterwards.
     */
    private boolean emojisEnabled;

    public VText(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public VText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public VText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypefaceUtils.applyTextAttributes(this, context, attrs, defStyleAttr);
        TextViewDrawableHelper.applyLeftDrawable(this, context, attrs, defStyleAttr);
        // The attribute read is skipped in the layout editor and when there are no attributes, so
        // the flag then stays false.
        if (!isInEditMode() && attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, AppResources.ColorFilterStyleable.VText, defStyleAttr, 0);
            emojisEnabled = array.getBoolean(AppResources.ColorFilterStyleable.VText_enableEmojis, false);
            array.recycle();
            // The XML text was set before the flag was read, so it is set again to pass through
            // the emoji conversion.
            if (emojisEnabled && getText().length() > 0) {
                setText(getText());
            }
        }
    }

    public boolean isEmojisEnabled() {
        return emojisEnabled;
    }

    public void setEmojisEnabled(boolean emojisEnabled) {
        this.emojisEnabled = emojisEnabled;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // emojisEnabled is still false while the super constructor sets the XML text.
        if (emojisEnabled && text != null && text.length() > 0) {
            text = EmojiUtil.getSmallEmojiText(getContext(), text);
            // The converted text carries image spans, so the buffer is asked to keep spans.
            type = BufferType.SPANNABLE;
        }
        super.setText(text, type);
    }

    @Override
    public void setTextAppearance(final Context context, final int resId) {
        TypefaceUtils.applyTextAppearance(this, () -> super.setTextAppearance(context, resId));
    }
}
