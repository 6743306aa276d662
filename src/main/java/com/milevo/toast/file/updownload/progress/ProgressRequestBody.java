/*
 * Wraps an OkHttp request body so that each chunk written to the network is counted and reported
 * to the listener as a running total against the body's content length.
 */
package com.milevo.toast.file.updownload.progress;

import com.milevo.toast.file.common.util.IoUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final ProgressListener listener;
    private CountingSink countingSink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            // Each call makes a new CountingSink, so a repeated write starts counting from 0
            // again.
            countingSink = new CountingSink(sink);
            BufferedSink bufferedSink = Okio.buffer(countingSink);
            body.writeTo(bufferedSink);
            bufferedSink.flush();
        } finally {
            IoUtils.closeQuietly(countingSink);
        }
    }

    private class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(BufferedSink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // For a 20000-byte body written as 8192, 8192 and 3616 bytes, the listener sees 8192,
            // 16384, then 20000.
            listener.onProgress(bytesWritten, contentLength(), -1);
        }
    }

}
