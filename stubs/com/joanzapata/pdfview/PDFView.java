// Stand-in for joanzapata PDFView (its native renderer can't load here): reads an asset PDF, reports its page count and page changes, draws each page as a blank numbered sheet.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.util.PdfPages;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.IOException;

/**
 * Holds the page count, shown page and listeners that Configurator.load fills in on the main
 * thread; a long enough swipe steps one page through jumpTo, and onDraw paints a blank numbered
 * sheet.
 */
public class PDFView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled = true;
    private boolean swipeVertical;
    private OnPageChangeListener pageChangeListener;
    private OnDrawListener drawListener;
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** The shown page, from 1. */
    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows a page (from 1) and tells the page listener. */
    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(1, Math.min(page, pageCount));
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || pageCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float moved = swipeVertical ? event.getY() - downY : event.getX() - downX;
            float size = swipeVertical ? getHeight() : getWidth();
            if (Math.abs(moved) > size / 5f) {
                jumpTo(currentPage + (moved < 0 ? 1 : -1));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount > 0) {
            PdfPages.drawPage(canvas, getWidth(), getHeight(), currentPage, pageCount, paint);
            if (drawListener != null) {
                drawListener.onLayerDrawn(canvas, getWidth(), getHeight(), currentPage);
            }
        }
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage = 1;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnDrawListener onDraw;
        private boolean enableSwipe = true;
        private boolean vertical;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDraw = listener;
            return this;
        }

        /** The minimap is a drawing detail this viewer leaves out. */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        /** Reads the asset, then, on the main thread as the library does, reports it loaded and shows the default page. */
        public void load() {
            final int pages;
            try {
                // The asset is read here on the calling thread, and only the callbacks wait for
                // the main thread, whereas the library decodes the PDF in a background task.
                pages = PdfPages.count(getContext().getAssets().open(assetName));
            } catch (IOException e) {
                Log.e("PDFView", "cannot open " + assetName, e);
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageCount = pages;
                    swipeEnabled = enableSwipe;
                    swipeVertical = vertical;
                    pageChangeListener = onPageChange;
                    drawListener = onDraw;
                    if (onLoad != null) {
                        onLoad.loadComplete(pages);
                    }
                    jumpTo(defaultPage);
                }
            });
        }
    }
}
