// Stand-in for barteksc OnLoadCompleteListener: told the page count once the PDF is read.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
