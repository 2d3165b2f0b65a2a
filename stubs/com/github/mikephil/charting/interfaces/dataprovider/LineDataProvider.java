// Stand-in for MPAndroidChart's LineDataProvider: the chart a line fill is computed against.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {

    LineData getLineData();
}
