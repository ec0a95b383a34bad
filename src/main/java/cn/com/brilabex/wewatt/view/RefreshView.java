/*
 * Draws one drawable from the refreshImage attribute, centred in the view, and spins it while
 * refreshing. startRefresh and stopRefresh set the flag and reset the angle. During refreshing,
 * each onDraw adds 5 degrees and requests another frame, so the animation runs as a redraw loop
 * that ends at the first draw after stopRefresh. Measurement asks for the drawable's intrinsic
 * size.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.com.brilabex.wewatt.R;

public class RefreshView extends View {

	private boolean mIsRefreshing = false;
	private Drawable mDblRefreshImage = null;
	private float mRotate = 0;
	private float mRotateInterval = 5.0f;
	public RefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Only the refreshImage attribute is read. The drawable gets its intrinsic bounds and the
		// enabled state, so state-dependent drawables render as enabled.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshView, defStyle, 0);
		int loopSize = typedArray.getIndexCount();
		int attributeKey = 0;
		for (int i = 0; i < loopSize; i++){
			attributeKey = typedArray.getIndex(i);
			switch (attributeKey){
			case R.styleable.RefreshView_refreshImage:
				mDblRefreshImage = typedArray.getDrawable(attributeKey);
				if (mDblRefreshImage != null){
					mDblRefreshImage.setBounds(0, 0, mDblRefreshImage.getIntrinsicWidth(), mDblRefreshImage.getIntrinsicHeight());
				    mDblRefreshImage.setState(ENABLED_STATE_SET);
				}
				break;
			}
		}
		
		typedArray.recycle();
		
	}

	public RefreshView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshView(Context context) {
		this(context, null, 0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wantedWidth = 0;
		int wantedHeight = 0;
		int widthSpecMode = MeasureSpec.getMode (widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode (heightMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int measuredWidth = 0;
		int measuredHeight = 0;
		
		//within this view, there is only one image, the image size is fixed, so there is no need to measure the wantedWidth and wantedHeight
		wantedWidth += (mDblRefreshImage == null? 0 : mDblRefreshImage.getIntrinsicWidth());
		wantedHeight += (mDblRefreshImage == null? 0 : mDblRefreshImage.getIntrinsicHeight ());
		
		// Each axis is chosen on its own: EXACTLY takes the given size, AT_MOST the smaller of the
		// intrinsic and given sizes, and UNSPECIFIED the intrinsic size. For a 48-pixel image
		// under AT_MOST 100 the result is 48; with no drawable the wanted size is 0.
		switch (widthSpecMode){
		case MeasureSpec.EXACTLY:
			measuredWidth = widthSpecSize;
			break;
		case MeasureSpec.AT_MOST:
			measuredWidth  = (wantedWidth < widthSpecSize? wantedWidth : widthSpecSize);
			break;
		case MeasureSpec.UNSPECIFIED:
			measuredWidth = wantedWidth;
			break;
		}
		
		switch (heightSpecMode){
		case MeasureSpec.EXACTLY:
			measuredHeight = heightSpecSize;
			break;
		case MeasureSpec.AT_MOST:
			measuredHeight  = (wantedHeight < heightSpecSize? wantedHeight : heightSpecSize);
			break;
		case MeasureSpec.UNSPECIFIED:
			measuredHeight = wantedHeight;
			break;
		}
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	public void startRefresh (){
		mIsRefreshing = true;
		mRotate = 0;
		// postInvalidate is used instead of invalidate, so start and stop can be called from a
		// thread other than the UI thread.
		postInvalidate();
	}
	
	public final boolean isRefreshing (){
		return mIsRefreshing;
	}
	
	public void stopRefresh (){
		mIsRefreshing = false;
		mRotate = 0;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsRefreshing){
			// Invalidating from inside onDraw schedules the next frame. The angle keeps growing
			// past 360, which rotate treats as the same position on the turn.
			mRotate += mRotateInterval;
			this.invalidate();
		}
		if (mDblRefreshImage != null){
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			float imageWidth = mDblRefreshImage.getIntrinsicWidth();
			float imageHeight = mDblRefreshImage.getIntrinsicHeight();
			// The bounds are reset on each draw so the drawable sits at the origin before the
			// canvas is moved.
			mDblRefreshImage.setBounds(0, 0, (int)imageWidth, (int)imageHeight);
			// Moves to the image's top-left when centred; rotating around the image's own middle
			// there then spins it in place whatever the view size.
			canvas.translate((viewWidth - imageWidth) * 0.5f, (viewHeight - imageHeight) * 0.5f);
			canvas.rotate(mRotate, imageWidth * 0.5f, imageHeight * 0.5f);
			mDblRefreshImage.draw(canvas);
		}
	}

}
