/*
 * Draws a wheel picker of strings centred on the selected index, with neighbouring rows above and
 * below. A drag changes a pixel offset that shifts every row as it is drawn. On release the offset
 * is rounded to whole rows and applied through scrollBy, which moves the selection and tells the
 * listener. Every write to selectedItem goes through setSelected. It keeps the value a valid
 * index, wrapping when looping and clamping otherwise, or 0 when the list is empty. onTouchEvent
 * carries lastY and offset from ACTION_DOWN through each MOVE to UP or CANCEL.
 */
package com.lanrenor.sport.view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: a column of text items dragged up and down; the item that settles in the middle
 * is the selected one. By default the wheel loops from the last item back to the first.
 */
public class LoopView extends View {

    /**
     * Sets only the preferred height in onMeasure; onDraw works out its row count from the height
     * the view actually gets.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<>();
    private int selectedItem;
    private boolean loop = true;
    /** Drag distance not yet turned into whole items, in pixels. */
    private float offset;
    /**
     * Y of the previous touch event; each MOVE adds only the distance travelled since it to
     * offset.
     */
    private float lastY;
    private OnItemSelectedListener listener;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text size is in scaled pixels, so it follows the user's font-size setting; row height is
        // 2.2 times this size, so changing it also changes layout and the snap distance.
        float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.rgb(0x31, 0x31, 0x31));
        outerPaint.setTextSize(textSize * 0.85f);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.rgb(0xaf, 0xaf, 0xaf));
        linePaint.setColor(Color.rgb(0xc5, 0xc5, 0xc5));
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        // Keeps the old selection if it still fits the new list: selectedItem 7 with 3 new items
        // gives min(7, 2) = 2; an empty list gives min(7, 0) = 0.
        setSelected(Math.min(selectedItem, Math.max(0, this.items.size() - 1)));
        invalidate();
    }

    /**
     * Unlike scrollBy, this sets the position without calling the listener.
     */
    public void setInitPosition(int position) {
        setSelected(position);
        invalidate();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Without looping the wheel stops at the first and the last item. */
    public void setNotLoop() {
        // The current selection stays as it is; only later moves are clamped instead of wrapped.
        loop = false;
    }

    private void setSelected(int position) {
        int size = items.size();
        if (size == 0) {
            selectedItem = 0;
        } else if (loop) {
            // The second modulo turns negative remainders into indexes: size 5, position -1 gives
            // (-1 + 5) % 5 = 4.
            selectedItem = ((position % size) + size) % size;
        } else {
            // Size 5, position 7 gives min(4, 7) = 4; position -2 gives 0.
            selectedItem = Math.max(0, Math.min(size - 1, position));
        }
    }

    /** Moves the wheel by count items, as a drag does, and reports the new middle item. */
    public void scrollBy(int count) {
        // With nothing to select, no redraw is needed and the listener is not called.
        if (items.isEmpty()) {
            return;
        }
        setSelected(selectedItem + count);
        invalidate();
        // Called even when clamping leaves the selection unchanged, as when a non-looping wheel is
        // dragged past its last item.
        if (listener != null) {
            listener.onItemSelected(selectedItem);
        }
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height, and the parent's measure spec may override or limit it.
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = items.size();
        if (size == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        // The two lines bound the middle row, one row height tall and centred vertically.
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        // One row more than fits on each side is drawn, so rows entering at the edges appear while
        // offset shifts them. With a height of 5h: (int) 2.5 + 1 = 3, so i runs from -3 to 3.
        int half = (int) (getHeight() / h / 2) + 1;
        for (int i = -half; i <= half; i++) {
            int index = selectedItem + i;
            if (loop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * h + offset;
            // Only a row whose centre lies within half a row of the middle gets the larger dark
            // paint, so during a drag the highlight passes to the row under the lines.
            Paint paint = Math.abs(y - centerY) < h / 2 ? centerPaint : outerPaint;
            // drawText places the baseline at y; subtracting half of (descent + ascent) centres
            // the glyphs on y instead.
            canvas.drawText(items.get(index), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging down brings earlier items to the middle.
                int count = -Math.round(offset / itemHeight());
                // Worked example: row height 100 and offset +130 give round(1.3) = 1, so count is
                // -1 and the previous item moves to the middle. Offset is cleared first so the
                // next draw shows the new selection at rest.
                offset = 0;
                if (count != 0) {
                    scrollBy(count);
                } else {
                    // A drag of under half a row changes nothing but must still redraw with offset
                    // 0, so the rows snap back.
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
