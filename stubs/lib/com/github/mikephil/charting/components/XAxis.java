/* Stand-in for MPAndroidChart's XAxis (the library is not on Maven Central): where the x labels go
 * and how many are skipped between two drawn ones. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.TOP;
	private int mLabelsToSkip = 0;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}

	/** Draws every (count + 1)th label, e.g. 119 draws labels 0, 120, 240 and so on. */
	public void setLabelsToSkip(int count) {
		mLabelsToSkip = Math.max(0, count);
	}

	/** 0 until set: every label is drawn. */
	public int getLabelsToSkip() {
		return mLabelsToSkip;
	}
}
