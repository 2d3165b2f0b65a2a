package com.lanrenor.sport.view.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.lanrenor.sport.R;

/**
 * Steps chart marker: the slot's time label from the x-axis formatter and the step count.
 */
public class XYMarkerView extends MyMarkerView {

    private final IAxisValueFormatter xAxisValueFormatter;

    public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view3);
        this.xAxisValueFormatter = xAxisValueFormatter;
    }

    @Override
    protected String getText(Entry e) {
        return xAxisValueFormatter.getFormattedValue(e.getX(), null) + "  " + Math.round(e.getY());
    }
}
