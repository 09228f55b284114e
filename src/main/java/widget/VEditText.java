/*
 * An AppCompatEditText that applies TypefaceUtils text attributes, and can read an enableEmojis
 * flag from XML so that each text change runs the text through EmojiUtil. It also offers a length
 * limit setter and Rx observables of the text built by TextWatcherObservables.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.garvolia.common.android.AppResources;

import io.reactivex.Observable;
import app.ui.viewutil.EmojiUtil;

public class VEditText extends AppCompatEditText {
	private boolean emojisEnabled;

	public VEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);
	}

	public VEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public VEditText(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypefaceUtils.applyTextAttributes(this, context, attrs, defStyleAttr);
		// Styled attributes are read only outside the layout editor and when XML attributes exist;
		// otherwise emojisEnabled keeps its default of false.
		if (!isInEditMode() && attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, AppResources.ColorFilterStyleable.VText, defStyleAttr, 0);
			emojisEnabled = array.getBoolean(AppResources.ColorFilterStyleable.VText_enableEmojis, false);
			array.recycle();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// On every change, every ImageSpan across the whole text is removed before EmojiUtil
		// processes it, so each pass starts from text with no ImageSpans.
		if (emojisEnabled) {
			Editable et = getText();
			int length = getText().length();
			ImageSpan[] ss = et.getSpans(0, length, ImageSpan.class);
			for (ImageSpan s : ss) {
				getText().removeSpan(s);
			}
			EmojiUtil.getSmallEmojiText(getContext(), getText());
		}
	}

	@Override
	public void setTextAppearance(final Context context, final int resId) {
		TypefaceUtils.applyTextAppearance(this, () -> super.setTextAppearance(context, resId));
	}

	public void setMaxLength(int max) {
		// A positive limit installs one length filter and drops any other filters; zero or a
		// negative value clears all filters, so setMaxLength(0) removes every limit.
		if (max > 0) {
			setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
		} else {
			setFilters(new InputFilter[]{});
		}
	}

	/**
	 * Emits the current text first, then later edits.
	 */
	public Observable<CharSequence> textChanges() {
		return TextWatcherObservables.observeText(this, true);
	}
	/**
	 * With false, only edits made after subscribing are emitted.
	 */
	public Observable<CharSequence> textChanges(boolean emitInitialValue) {
		return TextWatcherObservables.observeText(this, emitInitialValue);
	}
}
