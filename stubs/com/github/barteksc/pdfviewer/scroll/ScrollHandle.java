// Stand-in for barteksc ScrollHandle: the page scroll handle a PDFView may show.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
