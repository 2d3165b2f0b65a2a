/*
 * Builds the menu each time the swipe-menu library calls create. The menu holds one delete item,
 * whose width and title come from the stored context's resources.
 */
package com.lanrenor.sport.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.lanrenor.sport.R;

/**
 * The swipe menu of the alarm and whitelist rows: one red delete button (menu index 0).
 */
public class SwipeMenu implements SwipeMenuCreator {

    private final Context context;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    @Override
    public void create(com.baoyz.swipemenulistview.SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // The 90dp width is converted to pixels with the screen density.
        deleteItem.setWidth((int) (90 * context.getResources().getDisplayMetrics().density));
        deleteItem.setTitle(context.getString(R.string.delete));
        deleteItem.setTitleSize(18);
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }
}
