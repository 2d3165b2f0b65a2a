package com.lanrenor.sport.model;

import com.tincent.android.event.TXNativeEvent;

/** Progress of a download, posted as the native event "downloading". */
public class VersionDownLoadProgress extends TXNativeEvent {
    /** Percent, 0..100. */
    public int downLoad_progress;

    public VersionDownLoadProgress(int downLoadProgress) {
        super("downloading");
        this.downLoad_progress = downLoadProgress;
    }
}
