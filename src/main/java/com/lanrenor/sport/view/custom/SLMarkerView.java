package com.lanrenor.sport.view.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.lanrenor.sport.R;

/**
 * Sleep chart marker: the slot's time label from the x-axis formatter (bar heights are sleep
 * states, not amounts, so no value is shown).
 */
public class SLMarkerView extends MyMarkerView {

    private final IAxisValueFormatter xAxisValueFormatter;

    public SLMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view3);
        this.xAxisValueFormatter = xAxisValueFormatter;
    }

    @Override
    protected String getText(Entry e) {
        return xAxisValueFormatter.getFormattedValue(e.getX(), null);
    }
}
