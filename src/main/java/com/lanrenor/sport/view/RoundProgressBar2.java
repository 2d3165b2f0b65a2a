/*
 * Draws a stroked ring as a full background circle, then an arc over it whose sweep is progress /
 * max of 360 degrees. Setters store the colours and max and request a redraw. setProgress clamps
 * into 0..max and uses postInvalidate, so it may be called off the UI thread. Subclasses reuse the
 * shared paint, ring() and sweep().
 */
package com.lanrenor.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top in proportion to progress / max over a background ring.
 */
public class RoundProgressBar2 extends View {

    /**
     * One paint is shared by every arc, and onDraw sets its colour right before each drawArc, so
     * each colour change must stay next to its arc.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int cricleColor = Color.LTGRAY;
    protected int cricleProgressColor = Color.rgb(0x1e, 0x88, 0xe5);
    protected int max = 100;
    protected int progress;

    public RoundProgressBar2(Context context) {
        this(context, null);
    }

    public RoundProgressBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The 8dp stroke is converted to pixels; ring() insets the oval by half of this width so
        // the stroke stays inside the view.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setCricleColor(int color) {
        cricleColor = color;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        cricleProgressColor = color;
        invalidate();
    }

    public void setMax(int max) {
        // Progress that is already stored is not re-clamped here; sweep() caps it against the new
        // max at draw time.
        this.max = max;
        invalidate();
    }

    public synchronized void setProgress(int progress) {
        // With max 100, an input of 130 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    /** Sweep in degrees for value, capped at a full ring. */
    protected float sweep(int value) {
        // A max of zero or less gives no arc instead of dividing by zero. With max 200 and value
        // 50 the sweep is 360 * 50 / 200 = 90 degrees.
        return max <= 0 ? 0 : 360f * Math.max(0, Math.min(value, max)) / max;
    }

    protected RectF ring() {
        float half = paint.getStrokeWidth() / 2;
        // Uses the largest centred square. In a 300 x 200 view with a 16px stroke: size 200, left
        // 50 + 8 = 58, top 8, right 242, bottom 192.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        return new RectF(left, top, left + size - 2 * half, top + size - 2 * half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF oval = ring();
        paint.setColor(cricleColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(cricleProgressColor);
        // On the canvas 0 degrees points to 3 o'clock and angles grow clockwise, so -90 starts the
        // arc at the top.
        canvas.drawArc(oval, -90, sweep(progress), false, paint);
    }
}
