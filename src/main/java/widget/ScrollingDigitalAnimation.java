package widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

/**
 * A text view that scrolls a numeric value from one number to another over a specific duration.
 */
public class ScrollingDigitalAnimation extends AppCompatTextView {

	private ValueAnimator animator;
	private String fromValue = "0";
	private String toValue = "0";
	private long duration = 400;//duration of the scrolling from one number to another [in ms]
	private boolean firstShowAnimation = false; //whether a number change is animated; set after the first plain update.
	private String prefix = ""; //what to show before the actual number
	private String postfix = ""; // what to show after the actual number
	private boolean integerOnly = false; //to know if the numbers are integers or not.

	public ScrollingDigitalAnimation(Context context) {
		super(context);
	}

	public ScrollingDigitalAnimation(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingDigitalAnimation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @param duration set duration time, default 400ms
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}


	/**
	 * @param firsttime
	 *               indicating whether the first number shown is animated.
	 * If it is true, the first number shown is scrolled to from the previous number.
	 * If it is false, we show the number directly without going through the increment animation.
	 */
	public void setFirstShowAnimation(boolean firsttime){
		firstShowAnimation = firsttime;

	}

	/**
	 * Scrolls from the last target value to the new one, so callers only pass the new number.
	 */
	public void setNumberString(String number) {
		updateNumber(toValue, number);
	}

	/**
	 * set update value with animation for long string number
	 */
	public void updateNumber(String fromNumber, String toNumber) {
		fromValue = fromNumber;
		toValue = toNumber;

		//check if the the number passed is a number or not.
		if (isNumeric(fromValue, toValue) && firstShowAnimation) {

			//start an animation to display the number with a nice scrolling effect
			startAnimation();

		} else {
			// Shown as given, unformatted, when either value is not numeric or on the first
			// update. Every later numeric update then animates.
			if (animator != null && animator.isRunning()) {
				animator.cancel();
			}
			setText(prefix + toNumber + postfix);
			firstShowAnimation = true;
		}
	}

	/**
	 *
	 * @param prefix set the prefix for the text
	 */
	public void setPrefixString(String prefix) {
		this.prefix = prefix;
	}

	public void setPostfixString(String postfix) {
		this.postfix = postfix;
	}

	/**
	 * Cancels any running scroll so two animators never write the text at once. The new scroll
	 * starts from fromValue, not from the value shown mid-scroll.
	 */
	private void startAnimation() {
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
		// Both strings have already passed isNumeric, so these BigDecimal constructors do not
		// throw here.
		animator = ValueAnimator.ofObject(new BigDecimalEvaluator(), new BigDecimal(fromValue), new BigDecimal(toValue));
		animator.setDuration(duration);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(this::updateText);
		animator.start();
	}

	private void updateText(ValueAnimator animation) {
		BigDecimal currentValue = (BigDecimal) animation.getAnimatedValue();
		setText(prefix + formatNumber(currentValue) + postfix);
	}

	/**
	 * integerOnly is set by the last isNumeric call. For example 1234567 gives "1,234,567", and
	 * 1234.5 gives "1,234.50". With integer ends, the in-between fractions are rounded away.
	 */
	private String formatNumber(BigDecimal number) {
		String formatString;
		if (integerOnly){
			formatString = "#,###";
		} else {
			formatString = "#,##0.00";
		}

		return new DecimalFormat(formatString).format(number);
	}

	/**
	 *
	 * @param a numberString of any form of number string format recognised by bigdecimal
	 * @param b numberString of any form of number string format recognised by bigdecimal
	 * @return true if they are both able to be parsed to bigdecimals. false if at least one of the numbers are not a number.
	 *
	 * if this return true, that means we can set this as the involved numbers are numeric. hence we can choose to show the scrolling animation.
	 */
	private boolean isNumeric(String a, String b){

		//check if it is a integer number.
		try{
			// Side effect: integerOnly is true only when both strings parse as integers. "12" and
			// "3.5" leave it false, so the decimal format is used.
			BigInteger numberA = new BigInteger(a);
			BigInteger numberB = new BigInteger(b);

			integerOnly = true;

		} catch (Exception e) { //it is not a integer
			integerOnly = false;
			e.printStackTrace();
		}


		//check if it contains numbers of any sort.
		try{
			// Reached even when the integer parse failed. "3.5" is rejected above but accepted
			// here.
			BigDecimal numberA = new BigDecimal(a);
			BigDecimal numberB = new BigDecimal(b);

			return true;
		} catch (Exception e) { //it is not a number
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops update callbacks from setting text on a detached view.
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}
	}

	static class BigDecimalEvaluator implements TypeEvaluator {
		@Override
		public Object evaluate(float fraction, Object a, Object b) {
			BigDecimal bigDecimalA = (BigDecimal) a;
			BigDecimal bigDecimalB = (BigDecimal) b;
			// Linear between the ends; the interpolator shapes the timing. From 0 to 100 at
			// fraction 0.25 this gives 25.
			return (bigDecimalB.subtract(bigDecimalA)).multiply(new BigDecimal("" + fraction)).add(bigDecimalA);
		}
	}
}
