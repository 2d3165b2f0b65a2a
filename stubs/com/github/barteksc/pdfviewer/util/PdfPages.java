// Helper of the PDF view stand-ins (pdfium's native code can't load on the JVM): reads a PDF, counts its pages, draws a page as a blank sheet.
package com.github.barteksc.pdfviewer.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PdfPages {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");

    private PdfPages() {
    }

    /**
     * The page count of a PDF: its page objects, or where those sit in compressed object streams,
     * the /Count of its page tree. Throws IOException when the stream is not a PDF or has no pages.
     */
    public static int count(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF");
        }
        int pages = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) {
            pages++;
        }
        for (Matcher m = COUNT.matcher(text); m.find(); ) {
            pages = Math.max(pages, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
        }
        if (pages == 0) {
            throw new IOException("no pages");
        }
        return pages;
    }

    /** Draws the shown page as a white sheet with its number. */
    public static void drawPage(Canvas canvas, int width, int height, int page, int pageCount, Paint paint) {
        canvas.drawColor(Color.LTGRAY);
        float margin = width / 20f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, width - margin, height - margin, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(width / 18f);
        canvas.drawText(page + " / " + pageCount, width / 2f, height / 2f, paint);
    }
}
