/*
 * Extends the single-arc ring to three chained arcs that share max: the inherited progress, then
 * progress2 and progress3. Each value is clamped like the parent's. Each arc starts where the
 * previous one ended. Together the arcs never run past a full turn back to the top.
 */
package com.lanrenor.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Ring with three progress arcs drawn one after the other clockwise from the top (for example
 * deep sleep, light sleep, awake), each in its own colour.
 */
public class RoundProgressBar3 extends RoundProgressBar2 {

    private int cricleProgressColor2 = Color.rgb(0x01, 0xfb, 0x04);
    /**
     * The third arc is invisible until a colour is set.
     */
    private int cricleProgressColor3 = Color.TRANSPARENT;
    private int progress2;
    private int progress3;

    public RoundProgressBar3(Context context) {
        super(context);
    }

    public RoundProgressBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCricleProgressColor2(int color) {
        cricleProgressColor2 = color;
        invalidate();
    }

    public void setCricleProgressColor3(int color) {
        cricleProgressColor3 = color;
        invalidate();
    }

    public synchronized void setProgress2(int progress) {
        progress2 = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public synchronized void setProgress3(int progress) {
        progress3 = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF oval = ring();
        paint.setColor(cricleColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        float angle = -90;
        int[] values = {progress, progress2, progress3};
        int[] colors = {cricleProgressColor, cricleProgressColor2, cricleProgressColor3};
        for (int i = 0; i < 3; i++) {
            // Here, 270 - angle is the number of degrees left before the top is reached again.
            // With max 100 and values 50, 40, 30, the sweeps are 180 (ending at 90), 144 (ending
            // at 234) and 108, which is cut to 36 (ending at 270).
            float sweep = Math.min(sweep(values[i]), 270 - angle);
            paint.setColor(colors[i]);
            canvas.drawArc(oval, angle, sweep, false, paint);
            // The next arc starts at the end of this one.
            angle += sweep;
        }
    }
}
