/*
 * Pumps bytes from an InputStream into an OutputStream through an 8 KB buffer and returns the byte
 * count.
 */
package com.milevo.toast.file.ftp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a stream to its end; neither stream is closed. */
public class StreamCopier {
    public long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        // Flushing pushes buffered bytes through, since this method never closes out.
        out.flush();
        return total;
    }
}
