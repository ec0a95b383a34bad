/* Stand-in for MPAndroidChart's MarkerView (the library is not on Maven Central): a layout drawn by
 * a chart at its highlighted point, after refreshContent, moved by the offsets. */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

	/** Inflates layoutResource into this view and lays it out at its wrapped size. */
	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/** Called before each draw with the highlighted entry. */
	public abstract void refreshContent(Entry e, Highlight highlight);

	/** Pixels from the point's x to the marker's left edge. */
	public abstract int getXOffset(float xpos);

	/** Pixels from the point's y to the marker's top edge. */
	public abstract int getYOffset(float ypos);
}
