// Stand-in for MPAndroidChart's MPPointF: a pixel position on the chart.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    private MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    /** The library pools its points; here they are left to the garbage collector. */
    public static void recycleInstance(MPPointF instance) {
    }
}
