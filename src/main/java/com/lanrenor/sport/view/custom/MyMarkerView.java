package com.lanrenor.sport.view.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Chart marker that shows the selected value in one text line, over a background drawable.
 * It writes into the first TextView of the given layout, or into one it builds when the layout
 * has none.
 */
public class MyMarkerView extends MarkerView {

    protected final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        TextView found = findTextView(this);
        if (found == null) {
            found = new TextView(context);
            found.setGravity(Gravity.CENTER);
            int pad = (int) (6 * getResources().getDisplayMetrics().density);
            found.setPadding(pad, pad, pad, pad);
            addView(found, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        tvContent = found;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets the marker's background from a drawable resource. */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void setTextColor(int color) {
        tvContent.setTextColor(color);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(getText(e));
        super.refreshContent(e, highlight);
    }

    /** The slot time carried as the entry's data, if any, then the value. */
    protected String getText(Entry e) {
        String value = String.valueOf(Math.round(e.getY()));
        return e.getData() == null ? value : e.getData() + "  " + value;
    }
}
