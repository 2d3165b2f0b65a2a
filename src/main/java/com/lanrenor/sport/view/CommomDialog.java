/*
 * Builds a confirm dialog entirely in code: an optional centred title, the message, and a row of
 * two equal-width buttons. The title must be set through setTitle before the dialog is first
 * shown, because onCreate reads it only once when it builds the views. onClick tells the listener
 * which button was pressed, and only the cancel path also dismisses the dialog.
 */
package com.lanrenor.sport.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with a title and cancel / confirm buttons. Cancel closes it and tells the
 * listener false; confirm tells the listener true and leaves closing to it.
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    private final String content;
    private final OnCloseListener listener;
    /**
     * When this is null, the title view is hidden.
     */
    private String title;

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp in pixels, for example 32 px at density 2; the bottom padding is half of that.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setText(title);
        // GONE rather than INVISIBLE, so a missing title takes up no space.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        root.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, pad, 0, pad);
        contentView.setText(content);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(this);
        Button confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(this);
        // Zero width with weight 1 on both buttons splits the row in half; both buttons share this
        // one params object.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, half);
        buttons.addView(confirm, half);
        root.addView(buttons);
        setContentView(root);
        // This only blocks outside touches. The back key still cancels the dialog, and the
        // listener is not called then.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Any click other than on the confirm button counts as cancel.
        if (v.getId() == android.R.id.button1) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        } else {
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        }
    }
}
