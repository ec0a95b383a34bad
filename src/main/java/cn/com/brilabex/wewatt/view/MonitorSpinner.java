/*
 * A Spinner that consumes touches without opening its list when the adapter holds exactly one
 * entry; with no adapter, zero entries or several entries, touches go to the normal Spinner
 * handling.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class MonitorSpinner extends Spinner {
    public MonitorSpinner(Context context) {
        super(context);
    }

    public MonitorSpinner(Context context, int mode) {
        super(context, mode);
    }

    public MonitorSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MonitorSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAdapter returns null until an adapter is set, hence the null check below.
        SpinnerAdapter adapter = getAdapter();

        // With a single item there is nothing to choose, so the touch is consumed without opening the list
        if (adapter != null && adapter.getCount() == 1)
            return true;
        else
            return super.onTouchEvent(event);
    }
}
