// Stand-in for MPAndroidChart's BarLineChartBase: x/y axes, grid, labels and the value-to-pixel mapping of bar and line charts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] customOffsets;
    /**
     * This defaults to true here, whereas in the library the grid background stays off until
     * setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Fixed pixel margins between the view's edges and the plotting area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        customOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** Dragging and zooming are kept as settings; this chart always shows the whole range. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Half a unit of x room on each side, so that bars at the ends are drawn whole. */
    protected float getXPadding() {
        return 0f;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            mXAxis.calculate(mData.getXMin() - getXPadding(), mData.getXMax() + getXPadding());
            // Both y axes get the range of all the data with no headroom, whereas the library
            // gives each axis only the sets bound to it and by default adds 10% space above and
            // below.
            mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
            mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        }
        super.notifyDataSetChanged();
    }

    private float[] offsets() {
        if (customOffsets != null) {
            return customOffsets;
        }
        // Margins are fixed dp sizes here (40 beside an enabled y axis, 20 under an enabled x
        // axis, else 10), whereas the library measures its labels and legend to size them.
        float dp = getResources().getDisplayMetrics().density;
        return new float[]{
                (mAxisLeft.isEnabled() ? 40 : 10) * dp, 10 * dp,
                (mAxisRight.isEnabled() ? 40 : 10) * dp, (mXAxis.isEnabled() ? 20 : 10) * dp};
    }

    protected float contentLeft() {
        return offsets()[0];
    }

    protected float contentTop() {
        return offsets()[1];
    }

    protected float contentRight() {
        return getWidth() - offsets()[2];
    }

    protected float contentBottom() {
        return getHeight() - offsets()[3];
    }

    public float getPixelX(float x) {
        float min = mXAxis.getAxisMinimum();
        float max = mXAxis.getAxisMaximum();
        return contentLeft() + (x - min) / (max - min) * (contentRight() - contentLeft());
    }

    public float getPixelY(float y, YAxis.AxisDependency axis) {
        YAxis yAxis = axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        float min = yAxis.getAxisMinimum();
        float max = yAxis.getAxisMaximum();
        return contentBottom() - (y - min) / (max - min) * (contentBottom() - contentTop());
    }

    /** The pixel position of an entry. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        return MPPointF.getInstance(getPixelX(e.getX()), getPixelY(e.getY(), axis));
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = touchDistance(e, x, y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return bestDistance <= getMaxHighlightDistancePx() ? best : null;
    }

    /** How far a tap is from an entry: straight-line distance to its point. */
    protected float touchDistance(Entry e, float x, float y) {
        return (float) Math.hypot(getPixelX(e.getX()) - x, getPixelY(e.getY(), YAxis.AxisDependency.LEFT) - y);
    }

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawHighlighted(Canvas canvas, Highlight h, Entry e);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = contentLeft();
        float top = contentTop();
        float right = contentRight();
        float bottom = contentBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, left, left - 4f, Paint.Align.RIGHT);
        drawYAxis(canvas, mAxisRight, right, right + 4f, Paint.Align.LEFT);
        drawXAxis(canvas);
        if (drawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.BLACK);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        if (mData == null) {
            return;
        }
        drawData(canvas);
        drawValues(canvas);
        if (mHighlight != null) {
            Entry e = mData.getEntryForHighlight(mHighlight);
            if (e != null) {
                drawHighlighted(canvas, mHighlight, e);
                drawMarker(canvas, getPixelX(e.getX()), getPixelY(e.getY(), YAxis.AxisDependency.LEFT));
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, float labelX, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        int count = axis.getLabelCount();
        float min = axis.getAxisMinimum();
        // Labels split the exact axis range into equal steps, so they can land on fractional
        // values, whereas the library rounds the step to a round number.
        float step = (axis.getAxisMaximum() - min) / (count - 1);
        for (int i = 0; i < count; i++) {
            float value = min + i * step;
            float py = getPixelY(value, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(contentLeft(), py, contentRight(), py, mPaint);
            }
            drawLabel(canvas, axis.getFormattedLabel(value), labelX, py + axis.getTextSize() / 3f,
                    axis.getTextColor(), axis.getTextSize(), align);
        }
        if (axis.isDrawZeroLineEnabled() && min < 0 && axis.getAxisMaximum() > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GRAY);
            float py = getPixelY(0f, axis.getAxisDependency());
            canvas.drawLine(contentLeft(), py, contentRight(), py, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(lineX, contentTop(), lineX, contentBottom(), mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? contentBottom() : contentTop();
        float labelY = bottom ? lineY + mXAxis.getTextSize() + 4f : lineY - 4f;
        int count = mXAxis.getLabelCount();
        float min = mXAxis.getAxisMinimum();
        float step = (mXAxis.getAxisMaximum() - min) / (count - 1);
        for (int i = 0; i < count; i++) {
            float value = Math.round(min + i * step);
            float px = getPixelX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(px, contentTop(), px, contentBottom(), mPaint);
            }
            drawLabel(canvas, mXAxis.getFormattedLabel(value), px, labelY, mXAxis.getTextColor(),
                    mXAxis.getTextSize(), Paint.Align.CENTER);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(contentLeft(), lineY, contentRight(), lineY, mPaint);
        }
    }

    private void drawValues(Canvas canvas) {
        if (mData.getEntryCount() >= mMaxVisibleCount) {
            return;
        }
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // Values always use the left axis's formatter and dark grey text, whereas the
                // library takes both the formatter and the colour from each data set.
                drawLabel(canvas, mAxisLeft.getFormattedLabel(e.getY()), getPixelX(e.getX()),
                        getPixelY(e.getY(), YAxis.AxisDependency.LEFT) - 5f, Color.DKGRAY,
                        mData.getValueTextSize() * getResources().getDisplayMetrics().density, Paint.Align.CENTER);
            }
        }
    }

    private void drawLabel(Canvas canvas, String text, float x, float y, int color, float size, Paint.Align align) {
        if (text == null || Color.alpha(color) == 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setTextSize(size);
        mPaint.setTextAlign(align);
        canvas.drawText(text, x, y, mPaint);
    }
}
