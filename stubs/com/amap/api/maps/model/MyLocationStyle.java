// Stand-in for AMap's MyLocationStyle: how the own-position dot is shown.
package com.amap.api.maps.model;

import android.graphics.Color;

/**
 * Only the interval can be read back, so type, colours and stroke width are kept but never used,
 * whereas AMap draws the position dot and accuracy circle with them.
 */
public class MyLocationStyle {

    private long interval = 1000;
    private int myLocationType = 4;
    private int strokeColor = Color.BLUE;
    private int radiusFillColor = Color.argb(60, 0, 0, 255);
    private float strokeWidth = 1f;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
