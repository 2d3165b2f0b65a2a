// Stand-in for barteksc DefaultScrollHandle: the default scroll handle (this viewer turns pages by swiping, so it holds nothing).
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle implements ScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
