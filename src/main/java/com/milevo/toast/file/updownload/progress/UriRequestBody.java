/*
 * Streams the contents of a content Uri as an OkHttp request body. The caller supplies both the
 * media type and the length reported to OkHttp. The stream is opened through the Context's
 * ContentResolver only when writeTo runs, and each writeTo call opens its own stream from the
 * start of the Uri.
 */
package com.milevo.toast.file.updownload.progress;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milevo.toast.file.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/*
* Uri의 데이터를 읽어서 RequestBody를 만들 수 있음
* */
public class UriRequestBody extends RequestBody {
    private final MediaType mediaType;
    private final Context context;
    private final Uri uri;
    /**
     * Returned unchanged by contentLength and never compared with the number of bytes actually
     * copied.
     */
    private final long length;

    private UriRequestBody(MediaType mediaType, Context context, Uri uri, long length) {
        // A null uri fails at once with a NullPointerException; mediaType and context are not
        // checked.
        Objects.requireNonNull(uri, "uri == null");
        this.mediaType = mediaType;
        this.context = context;
        this.uri = uri;
        this.length = length;
    }

    public static RequestBody create(@Nullable final MediaType mediaType, Context context, Uri uri, long length) {
        return new UriRequestBody(mediaType, context, uri, length);
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        Source source = null;
        InputStream inputStream = null;
        try {
            // writeAll copies everything the stream yields, whatever length was declared.
            inputStream = context.getContentResolver().openInputStream(uri);
            // If the resolver gives no stream, nothing is written, even though contentLength still
            // reports length.
            if (inputStream != null) {
                source = Okio.source(inputStream);
                sink.writeAll(source);
            }
        } finally {
            IoUtils.close(source);
            IoUtils.close(inputStream);
        }
    }
}
