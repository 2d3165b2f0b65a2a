// Stand-in for MPAndroidChart's LineChart: draws each data set as a straight or smoothed line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    private float y(Entry e) {
        return getPixelY(e.getY(), YAxis.AxisDependency.LEFT);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        for (ILineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path path = new Path();
            Entry prev = set.getEntryForIndex(0);
            path.moveTo(getPixelX(prev.getX()), y(prev));
            for (int i = 1; i < count; i++) {
                Entry cur = set.getEntryForIndex(i);
                float x0 = getPixelX(prev.getX());
                float x1 = getPixelX(cur.getX());
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Control points sit level with each end, a share of the gap inward, whereas
                    // the library slopes them along the neighbouring points.
                    float dx = (x1 - x0) * set.getCubicIntensity();
                    path.cubicTo(x0 + dx, y(prev), x1 - dx, y(cur), x1, y(cur));
                } else {
                    path.lineTo(x1, y(cur));
                }
                prev = cur;
            }
            if (set.isDrawFilledEnabled()) {
                float fillY = set.getFillFormatter() != null
                        ? set.getFillFormatter().getFillLinePosition(set, this) : mAxisLeft.getAxisMinimum();
                Path fill = new Path(path);
                fill.lineTo(getPixelX(prev.getX()), getPixelY(fillY, YAxis.AxisDependency.LEFT));
                fill.lineTo(getPixelX(set.getEntryForIndex(0).getX()), getPixelY(fillY, YAxis.AxisDependency.LEFT));
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, mPaint);
            mPaint.setStrokeWidth(1f);
            if (set.isDrawCirclesEnabled()) {
                // Only a solid dot is drawn, whereas the library by default also draws a white
                // hole in each circle.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    canvas.drawCircle(getPixelX(e.getX()), y(e), set.getCircleRadius() * dp, mPaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas canvas, Highlight h, Entry e) {
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getHighLightColor());
        float px = getPixelX(e.getX());
        float py = y(e);
        // The vertical line is always drawn here, whereas the library draws it only while the
        // set's vertical highlight indicator is on.
        canvas.drawLine(px, contentTop(), px, contentBottom(), mPaint);
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(contentLeft(), py, contentRight(), py, mPaint);
        }
    }
}
