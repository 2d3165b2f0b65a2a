package com.lanrenor.sport.view.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The day charts keep the slots a screen gives them, and label each slot with its time, in the axis and the marker. */
@RunWith(RobolectricTestRunner.class)
public class DayAxisValueFormatterTest {

    private static ArrayList<BarEntry> slots(float first) {
        ArrayList<BarEntry> values = new ArrayList<>();
        values.add(new BarEntry(0, first, "00:00"));
        values.add(new BarEntry(1, 0, "00:10"));
        return values;
    }

    @Test
    public void slotsAreKeptReplacedAndLabelledWithTheirTime() {
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication());
        DayAxisValueFormatter formatter = new DayAxisValueFormatter(chart);
        assertEquals("", formatter.getFormattedValue(0f, chart.getXAxis()));

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(new BarDataSet(slots(120), ""));
        chart.setData(new BarData(sets));
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(120f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals("00:10", formatter.getFormattedValue(1f, chart.getXAxis()));
        assertEquals("", formatter.getFormattedValue(5f, chart.getXAxis()));
        XYMarkerView marker = new XYMarkerView(RuntimeEnvironment.getApplication(), formatter);
        marker.setChartView(chart);
        chart.setMarker(marker);
        chart.layout(0, 0, 400, 300);
        chart.highlightValue(new Highlight(1f, 0f, 0));
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertEquals("00:10  0", marker.tvContent.getText().toString());

        // The screens' refresh path: new values into the existing set, then both notifications.
        ((BarDataSet) chart.getData().getDataSetByIndex(0)).setValues(slots(300));
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        assertEquals(300f, chart.getData().getYMax(), 0f);
        assertEquals("00:00", formatter.getFormattedValue(0f, chart.getXAxis()));

        chart.clear();
        assertEquals("", formatter.getFormattedValue(0f, chart.getXAxis()));
    }
}
