/*
 * Stands in for cn.qqtheme.framework.picker.FloatNumberPicker of the AndroidPicker library, which
 * no registry serves. A plain stand-in: an OptionPicker whose options are the numbers of a range.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Picks a number from min to max in steps, offered as text: 5 to 11 step 0.1 gives "5.0", "5.1",
 * ..., "11.0". The picked option string goes to OnOptionPickListener.
 */
public class FloatNumberPicker extends OptionPicker {

	public FloatNumberPicker(Activity activity) {
		super(activity, new String[0]);
	}

	/**
	 * Builds the options with decimal arithmetic, so float error neither drifts the values nor
	 * drops the last one. The text always has a dot (Locale.US) and at least one decimal place.
	 */
	public void setRange(float minValue, float maxValue, float step) {
		BigDecimal min = new BigDecimal(Float.toString(minValue));
		BigDecimal max = new BigDecimal(Float.toString(maxValue));
		BigDecimal stepValue = new BigDecimal(Float.toString(step));
		if (stepValue.signum() <= 0 || max.compareTo(min) < 0) {
			mOptions = new String[] { String.format(Locale.US, "%.1f", minValue) };
			return;
		}

		int decimals = Math.max(1, stepValue.stripTrailingZeros().scale());
		int count = max.subtract(min).divide(stepValue, 0, RoundingMode.FLOOR).intValue() + 1;

		mOptions = new String[count];
		for (int i = 0; i < count; i ++) {
			BigDecimal value = min.add(stepValue.multiply(BigDecimal.valueOf(i)));
			mOptions[i] = value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
		}
	}
}
