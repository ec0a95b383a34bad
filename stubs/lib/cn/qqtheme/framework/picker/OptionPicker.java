/*
 * Stands in for cn.qqtheme.framework.picker.OptionPicker of the AndroidPicker library, which no
 * registry serves. A plain stand-in: a dialog with a NumberPicker over the options and an OK
 * button.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Lets the user pick one of a list of strings; OK hands the chosen string to the listener.
 */
public class OptionPicker {

	public interface OnOptionPickListener {
		void onOptionPicked(String option);
	}

	protected final Activity mActivity;
	protected String [] mOptions;
	private int mSelectedIndex = 0;
	private int mOffset = 1;
	private int mTextSize = 16;
	private String mLabel = "";
	private String mTitleText = null;
	private OnOptionPickListener mOnOptionPickListener = null;

	public OptionPicker(Activity activity, String [] options) {
		mActivity = activity;
		mOptions = options != null ? options : new String[0];
	}

	/**
	 * How many options show above and below the selected one; the wheel shows 2 * offset + 1.
	 * The platform NumberPicker always shows three, so only an offset of 1 is honoured exactly.
	 */
	public void setOffset(int offset) {
		mOffset = offset;
	}

	/**
	 * Text size in sp of the options and the label.
	 */
	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	/**
	 * A unit shown to the right of the options, e.g. "℃".
	 */
	public void setLabel(String label) {
		mLabel = label != null ? label : "";
	}

	public void setTitleText(CharSequence titleText) {
		mTitleText = titleText != null ? titleText.toString() : null;
	}

	/**
	 * The option selected when the picker opens; out-of-range indices are clamped.
	 */
	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
	}

	public void setOnOptionPickListener(OnOptionPickListener listener) {
		mOnOptionPickListener = listener;
	}

	public void show() {
		if (mOptions.length == 0)
			return;

		final NumberPicker picker = new NumberPicker(mActivity);
		picker.setMinValue(0);
		picker.setMaxValue(mOptions.length - 1);
		picker.setDisplayedValues(mOptions);
		picker.setWrapSelectorWheel(false);
		// Picking is by scrolling only; typing into the wheel would bring up the keyboard.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setValue(Math.max(0, Math.min(mSelectedIndex, mOptions.length - 1)));
		// Below API 29 this stub leaves the wheel's text size as it is, unlike the library, whose
		// wheel uses setTextSize at any level.
		if (Build.VERSION.SDK_INT >= 29) {
			picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
					mActivity.getResources().getDisplayMetrics()));
		}

		TextView label = new TextView(mActivity);
		label.setText(mLabel);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		if (mTitleText != null)
			builder.setTitle(mTitleText);
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSelectedIndex = picker.getValue();
				dialog.dismiss();
				if (mOnOptionPickListener != null)
					mOnOptionPickListener.onOptionPicked(mOptions[mSelectedIndex]);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
