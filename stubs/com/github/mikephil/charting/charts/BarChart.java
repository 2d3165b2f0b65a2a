// Stand-in for MPAndroidChart's BarChart: draws each entry as a bar in its own colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    private final RectF barRect = new RectF();
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored: no drawing code reads it, so values always sit above the entry's point, whereas
     * in the library false writes them inside the top of the bar.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    @Override
    protected float getXPadding() {
        return mData == null ? 0f : mData.getBarWidth() / 2f;
    }

    /** The pixel rectangle of an entry's bar. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        float half = mData == null ? 0f : mData.getBarWidth() / 2f;
        float base = Math.max(0f, mAxisLeft.getAxisMinimum());
        outputRect.set(getPixelX(e.getX() - half),
                getPixelY(Math.max(e.getY(), base), YAxis.AxisDependency.LEFT),
                getPixelX(e.getX() + half),
                getPixelY(Math.min(e.getY(), base), YAxis.AxisDependency.LEFT));
    }

    /** A tap selects the bar whose column it falls nearest, whatever its height. */
    @Override
    protected float touchDistance(Entry e, float x, float y) {
        return Math.abs(getPixelX(e.getX()) - x);
    }

    @Override
    protected void drawData(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (drawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    getBarBounds(e, barRect);
                    canvas.drawRect(barRect.left, contentTop(), barRect.right, contentBottom(), mPaint);
                }
                mPaint.setColor(set.getColor(i));
                getBarBounds(e, barRect);
                canvas.drawRect(barRect, mPaint);
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas canvas, Highlight h, Entry e) {
        IBarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getHighLightColor());
        // Highlight alpha is fixed at 120 here, whereas the library takes it from the data set's
        // highlight alpha, which is 120 unless changed.
        mPaint.setAlpha(120);
        getBarBounds((BarEntry) e, barRect);
        canvas.drawRect(barRect, mPaint);
        mPaint.setAlpha(255);
    }
}
