// Stand-in for barteksc PDFView (pdfium can't load here): reads the PDF, reports its page count and page changes, draws each page as a blank numbered sheet.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.PdfPages;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {

    private interface Source {
        InputStream open() throws IOException;
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled = true;
    private boolean swipeHorizontal;
    private OnPageChangeListener pageChangeListener;
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(final String assetName) {
        return new Configurator(new Source() {
            @Override
            public InputStream open() throws IOException {
                return getContext().getAssets().open(assetName);
            }
        });
    }

    public Configurator fromFile(final File file) {
        return new Configurator(new Source() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(file);
            }
        });
    }

    public Configurator fromUri(final Uri uri) {
        return new Configurator(new Source() {
            @Override
            public InputStream open() throws IOException {
                InputStream in = getContext().getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                return in;
            }
        });
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** pdfium reads the document information; here it stays empty. */
    public PdfDocument.Meta getDocumentMeta() {
        return new PdfDocument.Meta();
    }

    /** pdfium reads the outline; here there is none. */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return new ArrayList<>();
    }

    /** Shows a page (from 0) and tells the page listener. */
    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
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
            float moved = swipeHorizontal ? event.getX() - downX : event.getY() - downY;
            float size = swipeHorizontal ? getWidth() : getHeight();
            // One page per swipe: the release must be more than a fifth of the view's height (or
            // width when horizontal) from the press. The library instead scrolls the pages
            // continuously with the finger.
            if (Math.abs(moved) > size / 5f) {
                jumpTo(currentPage + (moved < 0 ? 1 : -1));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount > 0) {
            PdfPages.drawPage(canvas, getWidth(), getHeight(), currentPage + 1, pageCount, paint);
        }
    }

    public class Configurator {
        private final Source source;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;
        private boolean enableSwipe = true;
        private boolean horizontal;

        private Configurator(Source source) {
            this.source = source;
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

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        /** Annotations, antialiasing, page spacing and the scroll handle are drawing details this viewer leaves out. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacingDp) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        /** Reads the document, then, on the main thread as the library does, reports it loaded and shows the default page. */
        public void load() {
            int count;
            try {
                // The document is read on the thread that calls load, which blocks until the whole
                // stream is read, whereas the library decodes it in a background task.
                count = PdfPages.count(source.open());
            } catch (IOException e) {
                Log.e("PDFView", "load pdf error", e);
                // A load failure goes to the page-error listener here, with the default page as
                // its page. The library sends load failures to its onError listener instead.
                if (onPageError != null) {
                    onPageError.onPageError(defaultPage, e);
                }
                return;
            }
            final int pages = count;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageCount = pages;
                    swipeEnabled = enableSwipe;
                    swipeHorizontal = horizontal;
                    pageChangeListener = onPageChange;
                    if (onLoad != null) {
                        onLoad.loadComplete(pages);
                    }
                    jumpTo(defaultPage);
                }
            });
        }
    }
}
