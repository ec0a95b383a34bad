package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Locale;

import cn.com.brilabex.wewatt.R;

/**
 * Marker of the daily load curve: shows the highlighted point's demand, centred above the point.
 */
public class MyMarkerView extends MarkerView {

	private TextView mTvContent = null;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		// Looked up once here; refreshContent only sets its text for each highlighted point.
		mTvContent = (TextView) findViewById(R.id.ChartMakerContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		// One decimal, e.g. 123.45 shows "123.5kW".
		mTvContent.setText(String.format(Locale.US, "%.1fkW", e.getVal()));
	}

	@Override
	public int getXOffset(float xpos) {
		// Half the width to the left centres the marker on the point.
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset(float ypos) {
		// The full height upwards puts the marker's bottom edge on the point.
		return -getHeight();
	}
}
