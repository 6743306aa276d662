/*
 * Wraps an OkHttp response body so that reading it reports the running byte count to the listener;
 * source() builds the counting stream once and returns the same one afterwards.
 */
package com.milevo.toast.file.updownload.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0L;

            @Override public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReadAmount = super.read(sink, byteCount);
                // At end of stream read returns -1, which adds nothing, so the listener is still
                // called once more with the final total; reading 8192 bytes and then hitting the
                // end reports 8192 twice.
                bytesRead += (bytesReadAmount != -1) ? bytesReadAmount : 0;

                listener.onProgress(bytesRead, body.contentLength(), -1);
                return bytesReadAmount;
            }
        };
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public BufferedSource source() {
        // Caching keeps a single counter; wrapping again would start a second count at 0.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }

        return bufferedSource;
    }
}
