// Stand-in for the device's process working directory: Nordic DFU's ArchiveInputStream names each
// ZIP entry by its canonical path less the first character, which is the entry's own name only
// where the working directory is "/" (as in an Android app). Under the JVM the working directory
// is the project's, so this shadow resolves the entry against "/" as the device does.
package com.lanrenor.sport.standin.dfu;

import java.io.File;
import java.io.IOException;

import no.nordicsemi.android.dfu.internal.ArchiveInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ArchiveInputStream.class)
public class ShadowArchiveInputStream {

    @Implementation
    protected String validateFilename(String filename, String intendedDir) throws IOException {
        String canonicalPath = new File("/", filename).getCanonicalPath();
        if (!canonicalPath.startsWith(new File("/", intendedDir).getCanonicalPath())) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
        return canonicalPath.substring(1);
    }
}
