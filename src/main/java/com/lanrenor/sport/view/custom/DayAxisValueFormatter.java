package com.lanrenor.sport.view.custom;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Labels a day chart's x values (slot indexes) with the slot time that the screens store as each
 * entry's data ("HH:mm"). A value with no entry, or a chart with no data, gets an empty label.
 */
public class DayAxisValueFormatter implements IAxisValueFormatter {

    private final BarLineChartBase<?> chart;

    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (chart.getData() == null || chart.getData().getDataSetCount() == 0) {
            return "";
        }
        IDataSet<? extends Entry> set = chart.getData().getDataSetByIndex(0);
        int slot = Math.round(value);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (Math.round(e.getX()) == slot) {
                return e.getData() == null ? "" : e.getData().toString();
            }
        }
        return "";
    }
}
