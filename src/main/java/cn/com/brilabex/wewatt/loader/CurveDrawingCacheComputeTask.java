/*
 * Converts a time series into line-segment endpoints scaled to a drawing area. onPrepare rejects
 * missing or mismatched arrays by handing the listener an empty DrawingCache. onRun spans the time
 * axis over one calendar day starting from the first sample's truncated time, and the value axis
 * from zero to a rounded maximum. It clamps every point into the area and hands the filled cache
 * to the listener. setClientAreaSize and setPlanedDemaned must be called before the task runs,
 * because onRun reads both values.
 */
package cn.com.brilabex.wewatt.loader;

import android.graphics.RectF;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.utils.CalendarUtils;

import java.util.Calendar;

public class CurveDrawingCacheComputeTask extends AsynLoader.Task {
    /**
     * 时间轴数据
     */
    private long[] mTimeAxisData = null;

    /**
     * 数值轴数据
     */
    private float[] mValueAxisData = null;

    /**
     * 需要绘制的折线
     */
    private DrawingCache mDrawingCache = null;

    /**
     * 绘图区域宽度
     */
    private float mClientAreaWidth = 0.0f;

    /**
     * 绘图区域高度
     */
    private float mClientAreaHeight = 0.0f;

    /**
     * 计划需求值
     */
    private float mPlanedDemand = 0.0f;

    private OnDrawingCacheFinishListener mOnDrawingCacheFinishListener = null;

    public CurveDrawingCacheComputeTask(long[] timeAxisData, float[] valueAxisData, OnDrawingCacheFinishListener listener) {

        mTimeAxisData = timeAxisData;
        mValueAxisData = valueAxisData;

        mOnDrawingCacheFinishListener = listener;
    }

    /**
     * 设置折线区域宽高
     *
     * @param clientAreaWidth
     * @param clientAreaHeight
     */
    public void setClientAreaSize(float clientAreaWidth, float clientAreaHeight) {
        // With the default 0 x 0 size every point collapses to (0, 0), since both scale rates
        // become 0.
        mClientAreaWidth = clientAreaWidth;
        mClientAreaHeight = clientAreaHeight;
    }

    /**
     * 设置计划需求值
     *
     * @param planedDemand
     */
    public void setPlanedDemaned(float planedDemand) {
        mPlanedDemand = planedDemand;
    }

    @Override
    public boolean onPrepare() {
        boolean cancel = true;

        // Times and values pair up by index, so the arrays must be non-empty and of equal length;
        // a null listener also cancels, since nothing would receive the result.
        if ((mTimeAxisData == null)
                || (mValueAxisData == null)
                || (mTimeAxisData.length != mValueAxisData.length)
                || (mTimeAxisData.length <= 0)
                || (mOnDrawingCacheFinishListener == null)) {
            if (mOnDrawingCacheFinishListener != null) {
                // Invalid input still answers the listener, with a cache holding no points and an
                // empty rectangle.
                mOnDrawingCacheFinishListener.onDrawingCacheReady(new DrawingCache());
            }

        } else {
            cancel = false;
        }

        return !cancel;
    }

    @Override
    public void onRun() {
        Calendar calendar = Calendar.getInstance();
        float dataMax = 0.0f;
        float dataMin = 0.0f;

        // Each of the n - 1 segments between consecutive samples takes two points of two floats,
        // laid out as x1, y1, x2, y2; 3 samples give 8 floats.
        int count = (mTimeAxisData.length - 1) * 2 * 2;
        calendar.setTimeInMillis(mTimeAxisData[0]);
        calendar = CalendarUtils.clear(calendar, Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY);

        long startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 1);

        // The span to the same clock time one calendar day later, 86,400,000 ms on an ordinary
        // day, is the full width of the time axis.
        long timeLength = calendar.getTimeInMillis() - startTime;

        // dataMax starts at 0, so negative values never raise it and an all-negative series is
        // scaled as if its maximum were 0.
        for (float data : mValueAxisData) {
            if (dataMax < data) {
                dataMax = data;
            }
        }

        // When no sample exceeds the planned demand, the scale top becomes 1.2 times the planned
        // demand, so that level sits below the top; samples up to 800 with a plan of 1000 give
        // 1200, which the rounding below keeps at 1200.
        if (!(dataMax > mPlanedDemand)) {
            dataMax = mPlanedDemand * 1.2f;
        }

        // Rounds the top of the scale up to a multiple of 300 after truncating to int, and at
        // least 300, so a day of zeros still has a range. For example, 1234.5 → 1234 / 300 ≈
        // 4.11 → ceil 5 → 1500.
        dataMax = (float) (Math.max(1, Math.ceil(((int) dataMax) / 300.0f)) * 300);
        float valueLength = dataMax - dataMin;
        mDrawingCache = new DrawingCache(count);

        try {
            float time_rate = mClientAreaWidth / timeLength;
            float value_rate = mClientAreaHeight / valueLength;
            // A single sample makes no segment, so it places no point.
            for (int index = 0; index < mTimeAxisData.length && count > 0; ++index) {
                if (index == 0) {
                    // 第一个点
                    float x = (mTimeAxisData[index] - startTime) * time_rate;
                    // Screen y grows downward, so a value is measured up from the bottom: with
                    // height 300 and dataMax 1500, a value of 750 gives y = 300 - 150 = 150.
                    float y = mClientAreaHeight - ((mValueAxisData[index] - dataMin) * value_rate);

                    // Samples outside the day are pinned to the edges; with width 1000, a sample
                    // six hours after startTime maps to x = 250, and one 26 hours after it maps to
                    // 1000.
                    if (x < 0.0f) {
                        x = 0.0f;
                    } else if (x > mClientAreaWidth) {
                        x = mClientAreaWidth;
                    }

                    if (y < 0.0f) {
                        y = 0.0f;
                    } else if (y > mClientAreaHeight) {
                        y = mClientAreaHeight;
                    }

                    mDrawingCache.dataPoints[index + 0] = x;
                    mDrawingCache.dataPoints[index + 1] = y;

                } else if (index == (mTimeAxisData.length - 1)) {
                    // 最后一个点
                    float x = (mTimeAxisData[index] - startTime) * time_rate;
                    float y = mClientAreaHeight - ((mValueAxisData[index] - dataMin) * value_rate);

                    if (x < 0.0f) {
                        x = 0.0f;
                    } else if (x > mClientAreaWidth) {
                        x = mClientAreaWidth;
                    }

                    if (y < 0.0f) {
                        y = 0.0f;
                    } else if (y > mClientAreaHeight) {
                        y = mClientAreaHeight;
                    }

                    // The last sample i only ends the final segment, at floats 4i - 2 and 4i - 1,
                    // the last two in the array; with 3 samples, i = 2 writes floats 6 and 7.
                    mDrawingCache.dataPoints[4 * index - 2] = x;
                    mDrawingCache.dataPoints[4 * index - 1] = y;

                } else {
                    // 中间的点
                    float x = (mTimeAxisData[index] - startTime) * time_rate;
                    float y = mClientAreaHeight - ((mValueAxisData[index] - dataMin) * value_rate);
                    int basicIndex = 4 * index;

                    if (x < 0.0f) {
                        x = 0.0f;
                    } else if (x > mClientAreaWidth) {
                        x = mClientAreaWidth;
                    }

                    if (y < 0.0f) {
                        y = 0.0f;
                    } else if (y > mClientAreaHeight) {
                        y = mClientAreaHeight;
                    }

                    // A middle sample i ends segment i - 1 at floats 4i - 2 and 4i - 1 and starts
                    // segment i at 4i and 4i + 1, so the line has no gaps; i = 1 fills floats 2 to
                    // 5.
                    mDrawingCache.dataPoints[basicIndex - 2] = x;
                    mDrawingCache.dataPoints[basicIndex - 1] = y;
                    mDrawingCache.dataPoints[basicIndex + 0] = x;
                    mDrawingCache.dataPoints[basicIndex + 1] = y;
                }
            }

            mDrawingCache.drawingRect.set(0.0f, 0.0f, mClientAreaWidth, mClientAreaHeight);
            mDrawingCache.dataMin = dataMin;
            mDrawingCache.dataMax = dataMax;
        } catch (Exception e) {
            // After an exception the listener below still receives the cache, which may be only
            // partly filled.
            e.printStackTrace();
        }

        if (mOnDrawingCacheFinishListener != null) {
            mOnDrawingCacheFinishListener.onDrawingCacheReady(mDrawingCache);
        }
    }

    @Override
    public void onRelease() {
        mOnDrawingCacheFinishListener = null;
        mTimeAxisData = null;
        mValueAxisData = null;
        mDrawingCache = null;
    }

    /**
     * 绘图缓存
     */
    public static class DrawingCache {
        /**
         * dataPoints holds the segment endpoints, dataMin and dataMax are the value bounds used
         * for scaling, and drawingRect is the area the points fit in.
         */
        public float[] dataPoints = null;

        public float dataMin = 0.0f;
        public float dataMax = 0.0f;

        public RectF drawingRect = null;

        public DrawingCache() {
            dataPoints = new float[0];
            drawingRect = new RectF();
        }

        public DrawingCache(int count) {
            dataPoints = new float[count];
            drawingRect = new RectF();
        }
    }

    public interface OnDrawingCacheFinishListener {
        public void onDrawingCacheReady(DrawingCache sender);
    }
}
