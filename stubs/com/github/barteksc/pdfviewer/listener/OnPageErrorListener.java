// Stand-in for barteksc OnPageErrorListener: told when a page can't be shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
