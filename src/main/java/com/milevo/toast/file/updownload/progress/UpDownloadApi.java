/*
 * Builds OkHttp Request objects for the file service: plain and chunked uploads, repository
 * uploads, thumbnail search and upload, and a few GETs. Every builder starts from newBuilder and
 * attaches the common headers from buildHeaders, which reads the login id, the client id and the
 * app version, plus a share token when one is given. The chunked-upload methods cover start, chunk
 * and end calls, and each chunk body skips to chunkIndex times chunkSizeMax in a stream the caller
 * supplies. Nothing is sent here; callers execute the returned requests.
 */
package com.milevo.toast.file.updownload.progress;

import android.content.Context;
import android.net.Uri;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.ApiConfig;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDownloadApi {

    /**
     * Fallback content type when no usable MIME type is found, and the fixed content type of
     * repository chunk bodies.
     */
    private static final MediaType OCTET_STREAM;
    /**
     * Content type of the JSON bodies sent by the start, end, make-repository, repository start
     * and thumbnail search requests.
     */
    private static final MediaType JSON;

    static {
        OCTET_STREAM = MediaType.parse("application/octet-stream");

        // JSON 형식의 전송에 사용한다
        JSON = MediaType.parse("application/json");
    }

    /**
     * Returns a builder rather than built Headers, so callers can add their own headers before
     * build. X-AUTH-TOKEN is omitted when there is no login id, and X-Authorization is added as
     * SHARE plus the token only when shareToken is non-null.
     */
    private static Headers.Builder buildHeaders(String shareToken) {
        String loginId = LoginConfig.getLoginId();
        // The client id is read from string resources through AppApplication.appContext, so that
        // context must be set before any request is built.
        String clientId = AppApplication.appContext.getString(R.string.neoid_client_id);

        Headers.Builder headerBuilder = new Headers.Builder();
        if (loginId != null) {
            headerBuilder.add("X-AUTH-TOKEN", loginId);
        }
        headerBuilder.add("X-AUTH-CLIENT_ID", clientId);
        headerBuilder.add("clientOs", "android");
        headerBuilder.add("clientVersion", DeviceInfo.getAppVersionName());

        if (shareToken != null) {
            headerBuilder.add("X-Authorization", "SHARE " + shareToken);
        }
        return headerBuilder;
    }

    public static Request requestServiceAbout(String pushId) {
        // pushId is appended to the URL as is, without URL encoding.
        final String url = ApiConfig.API_URL.GET_SERVICE_ABOUT.getURL() + pushId;
        Headers.Builder headerBuilder = buildHeaders(null);
        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .get()
                .build();
    }

    /**
     * Sends one chunk of a chunked upload. The chunk starts at chunkIndex * chunkSizeMax. For
     * example, 25 MB total in 10 MB chunks with chunkIndex = 2 starts at 20 MB and is 5 MB long.
     */
    public static Request uploadMassiveChunk(final InputStream inputStream, MediaType mediaType, final long totalBuffered, final String targetPath, int chunkIndex, final long chunkSizeMax, String shareToken) {
        // Only the target path goes into the URL, so the chunk's position is carried by which
        // bytes the body sends.
        final String url = ApiConfig.UPLOAD_URL.MASSIVE_UPLOAD.getURL(targetPath);

        // chunkIndex is widened to long before the multiply, so large offsets do not overflow int.
        final long lowOffset = chunkIndex * chunkSizeMax;
        // This value is declared as the body length. If lowOffset is at or past totalBuffered, the
        // value is zero or negative.
        final long chunkSizeActual = Math.min(chunkSizeMax, totalBuffered - lowOffset);
        RequestBody body = new RequestBody() {

            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return chunkSizeActual;
            }

            // Copies at most chunkSizeMax bytes, starting lowOffset bytes past the stream's
            // current position. The stream must therefore sit at the file's first byte when the
            // request is written.
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                BufferedSource bufferedSource = null;
                try {
                    source = Okio.source(inputStream);
                    bufferedSource = Okio.buffer(source);
                    byte[] writeBuffer = new byte[8192];

                    long readCount;
                    long read;
                    // Counts down the bytes still allowed in this chunk. It starts from
                    // chunkSizeMax, not chunkSizeActual, so the last chunk ends when the stream
                    // runs out.
                    readCount = chunkSizeMax;

                    // skip is relative to the current position, and okio's BufferedSource.skip
                    // throws EOFException if the source ends first.
                    bufferedSource.skip(lowOffset);
                    // The read length is at most 8192, so the int cast cannot overflow; read
                    // returns -1 at end of stream.
                    read = bufferedSource.read(writeBuffer, 0, (int) Math.min(writeBuffer.length, readCount));
                    if (read != -1) {
                        sink.write(writeBuffer, 0, (int) read);
                    }
                    // Example with chunkSizeMax = 16384: the first read writes 8192 bytes, the
                    // loop lowers readCount to 8192 and writes 8192 more, then readCount becomes 0
                    // and the break drops the zero-length read, giving exactly 16384 bytes.
                    // readCount drops by the bytes actually read, so short reads only add
                    // iterations.
                    while (true) {
                        readCount -= read;
                        read = bufferedSource.read(writeBuffer, 0, (int) Math.min(writeBuffer.length, readCount));
                        if (read == -1 || readCount <= 0L) {
                            break;
                        }
                        sink.write(writeBuffer, 0, (int) read);
                    }
                } finally {
                    IoUtils.close(bufferedSource);
                    IoUtils.close(source);
                }
            }
        };

        // The share token is applied here, unlike repositoryMassiveUpload, which always passes
        // null.
        Headers.Builder headerBuilder = buildHeaders(shareToken);

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .post(body)
                .build();
    }

    public static Request endMassiveUpload(Gson gson, String targetNodePath, String shareToken) {
        final String url = ApiConfig.UPLOAD_URL.END_MASSIVE_UPLOAD.getURL(targetNodePath);

        Map<String, String> params = new HashMap<>();
        // The body is JSON with a single deviceId key, set from AppSession.getAccountId().
        params.put("deviceId", AppSession.getAccountId());

        RequestBody body = RequestBody.create(JSON, gson.toJson(params));
        Headers.Builder headerBuilder = buildHeaders(shareToken);

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .post(body)
                .build();
    }

    /**
     * All values go in a JSON body as strings: autoRename becomes "true" or "false", and totalSize
     * for 25 MB becomes "26214400". fileCreatedDateTime is left out when null, and parentNodePath
     * is sent under the key destinationId.
     */
    public static Request startMassiveUpload(Gson gson, String targetFileName, long totalBuffered, String fileCreatedDateTime, String parentNodePath, boolean autoRename, String shareToken) {
        final String url = ApiConfig.UPLOAD_URL.START_MASSIVE_UPLOAD.getURL();

        Map<String, String> params = new HashMap<>();
        if (fileCreatedDateTime != null) {
            params.put("fileCreatedDateTime", fileCreatedDateTime);
        }
        params.put("fileName", targetFileName);

        params.put("destinationId", parentNodePath);

        params.put("autoRename", String.valueOf(autoRename));
        params.put("totalSize", String.valueOf(totalBuffered));

        RequestBody body = RequestBody.create(JSON, gson.toJson(params));
        Headers.Builder headerBuilder = buildHeaders(shareToken);

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Asks PathUtils for the Uri's MIME type. It falls back to application/octet-stream when that
     * type is null or MediaType.parse rejects it.
     */
    public static MediaType mediaTypeFromUri(Uri downloadPath) {
        String mimeType = PathUtils.getMimeTypeFromUri(AppApplication.appContext, downloadPath);
        MediaType mediaType = mimeType == null ? null : MediaType.parse(mimeType);
        mediaType = mediaType == null ? OCTET_STREAM : mediaType;
        return mediaType;
    }

    /**
     * Same fallback as mediaTypeFromUri, but the MIME type comes from the file path.
     */
    public static MediaType mediaTypeFromPath(String downloadPath) {
        String mimeType = PathUtils.getMimeTypeFromPath(downloadPath);
        MediaType mediaType = mimeType == null ? null : MediaType.parse(mimeType);
        mediaType = mediaType == null ? OCTET_STREAM : mediaType;
        return mediaType;
    }

    /**
     * The target file name goes into the URL, while the X-FileName header carries the URL-encoded
     * parent directory path. The body streams the Uri through UriRequestBody, with totalBuffered
     * as its declared length.
     */
    public static Request repositoryUpload(Context context, Uri uri, String parentDirectoryPath, long totalBuffered, String targetFileName) {
        final String url = ApiConfig.UPLOAD_URL.REPOSITORY_UPLOAD.getURL(targetFileName);

        MediaType mediaType = mediaTypeFromUri(uri);

        RequestBody body = UriRequestBody.create(mediaType, context, uri, totalBuffered);
        String encodedParentDirectoryPath = UrlCodecUtils.urlEncode(parentDirectoryPath);

        Headers.Builder headerBuilder = buildHeaders(null);
        // X-Delete-At is sent as -1 both here and in repositoryStartMassiveUpload.
        headerBuilder.add("X-Delete-At", "-1");
        headerBuilder.add("X-FileName", encodedParentDirectoryPath);
        headerBuilder.add("X-IsFolder", String.valueOf(false));

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Posts an empty string with the JSON content type, so the body has zero bytes rather than {}.
     */
    public static Request makeRepository() {
        final String url = ApiConfig.REMOTE_URL.MAKE_REPOSITORY.getURL();

        RequestBody body = RequestBody.create(JSON, "");
        Headers.Builder headerBuilder = buildHeaders(null);

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Sends the chunk at chunkIndex with PUT. The chunk index is also part of the URL.
     */
    public static Request repositoryMassiveUpload(final InputStream inputStream, final long totalBuffered, final String uploadToken, final String parentId, int chunkIndex, final long chunkSizeMax) {
        // The upload token and parent id join the chunk index in the URL, and no share token
        // header is sent.
        final String url = ApiConfig.UPLOAD_URL.REPOSITORY_MASSIVE_UPLOAD.getURL(uploadToken, parentId, String.valueOf(chunkIndex));

        // When lowOffset + chunkSizeMax equals totalBuffered exactly, as with a 20 MB total at 10
        // MB and chunkIndex = 1, the last chunk keeps the full 10 MB.
        final long lowOffset = chunkIndex * chunkSizeMax;
        // Gives the same size as uploadMassiveChunk: the last chunk gets only what is left. For
        // example, 25 MB total at 10 MB per chunk gives 5 MB for chunkIndex = 2.
        final long chunkSizeActual = (lowOffset + chunkSizeMax) > totalBuffered ? (totalBuffered - lowOffset) : chunkSizeMax;

        // contentLength is not overridden, so OkHttp's default of -1 marks the length as unknown.
        // The Chunk-Size header is the only place this chunk's size is stated.
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return OCTET_STREAM;
            }

            // Same copy loop as uploadMassiveChunk: it skips lowOffset from the stream's current
            // position and writes at most chunkSizeMax bytes in reads of up to 8192.
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                BufferedSource bufferedSource = null;
                try {
                    source = Okio.source(inputStream);
                    bufferedSource = Okio.buffer(source);
                    byte[] chunkWriteBuffer = new byte[8192];

                    long readCount;
                    long readActual;

                    readCount = chunkSizeMax;
                    bufferedSource.skip(lowOffset);
                    readActual = bufferedSource.read(chunkWriteBuffer, 0, (int) Math.min(chunkWriteBuffer.length, readCount));
                    if (readActual != -1) {
                        sink.write(chunkWriteBuffer, 0, (int) readActual);
                    }
                    while (true) {
                        readCount -= readActual;
                        readActual = bufferedSource.read(chunkWriteBuffer, 0, (int) Math.min(chunkWriteBuffer.length, readCount));
                        if (readActual == -1 || readCount <= 0L) {
                            break;
                        }
                        sink.write(chunkWriteBuffer, 0, (int) readActual);
                    }
                } finally {
                    IoUtils.close(bufferedSource);
                    IoUtils.close(source);
                }
            }
        };

        Headers.Builder headerBuilder = buildHeaders(null);
        headerBuilder.add("Chunk-Size", String.valueOf(chunkSizeActual));

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .put(body)
                .build();
    }

    /**
     * Sends an empty JSON object {} with PUT, and pathDestination goes into the URL. The
     * URL-encoded file name, the size, the chunk count and X-Delete-At travel as headers.
     */
    public static Request repositoryStartMassiveUpload(Gson gson, String targetFileName, String pathDestination, long totalBuffered, int numChunks) {
        final String url = ApiConfig.REMOTE_URL.REPOSITORY_START_MASSIVE_UPLOAD.getURL(pathDestination);

        String encodedTargetFileName = UrlCodecUtils.urlEncode(targetFileName);

        Map<String, String> params = new HashMap<>();
        RequestBody body = RequestBody.create(JSON, gson.toJson(params));
        Headers.Builder headerBuilder = buildHeaders(null);

        headerBuilder.add("X-Delete-At", "-1");
        headerBuilder.add("X-Chunks", String.valueOf(numChunks));
        headerBuilder.add("X-FileName", encodedTargetFileName);
        headerBuilder.add("X-FileSize", String.valueOf(totalBuffered));

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .put(body)
                .build();
    }

    public static Request upload(Context context, Uri uri, String targetFileName, long totalBuffered, long modifiedTimestamp, String destNodePath, boolean autoRename, String shareToken) {
        // autoRename is appended to the query as true or false, giving a URL ending in
        // ?autoRename=true.
        final String url = ApiConfig.UPLOAD_URL.UPLOAD.getURL()
                + "?"
                + "autoRename"
                + "="
                + autoRename;

        RequestBody body = UriRequestBody.create(mediaTypeFromUri(uri), context, uri, totalBuffered);
        String encodedTargetFileName = UrlCodecUtils.urlEncode(targetFileName);

        // The value is formatted by DateTimeFormats as an ISO date-time with zone and is not
        // passed through UrlCodecUtils.
        String encodedFileCreDateTime = DateTimeFormats.formatIsoDateTimeWithZone(modifiedTimestamp);

        Headers.Builder headerBuilder = buildHeaders(shareToken);
        headerBuilder.add("X-FileCreatedDateTime", encodedFileCreDateTime);
        // Only the file name is URL-encoded; destinationId goes into its header unchanged.
        headerBuilder.add("fileName", encodedTargetFileName);
        headerBuilder.add("destinationId", destNodePath);

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Plain GET to a full URL supplied by the caller, with the shared headers and the optional
     * share token.
     */
    public static Request requestGet(String targetListUrl, String shareToken) {
        Headers.Builder headerBuilder = buildHeaders(shareToken);
        return newBuilder()
                .headers(headerBuilder.build())
                .url(targetListUrl)
                .get()
                .build();
    }

    /**
     * Same request as upload, but built from a file path. The media type comes from the path, the
     * creation time header comes from File.lastModified() (0 when the file is missing), and the
     * fileName header is the URL-encoded last path segment.
     */
    public static Request uploadFile(String sourcePath, String destNodePath, boolean autoRename, String shareToken) {
        final String url = ApiConfig.UPLOAD_URL.UPLOAD.getURL()
                + "?"
                + "autoRename"
                + "="
                + autoRename;

        MediaType mediaType = mediaTypeFromPath(sourcePath);
        File file = new File(sourcePath);
        String fileCreDateTime = DateTimeFormats.formatIsoDateTimeWithZone(file.lastModified());
        // A File-backed OkHttp body reads the file when the request is written, not here.
        RequestBody body = RequestBody.create(mediaType, file);

        String encodedSourcePath = UrlCodecUtils.urlEncode(file.getName());

        Headers.Builder headerBuilder = buildHeaders(shareToken);
        headerBuilder.add("X-FileCreatedDateTime", fileCreDateTime);
        headerBuilder.add("fileName", encodedSourcePath);
        headerBuilder.add("destinationId", destNodePath);

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .post(body)
                .build();
    }

    /**
     * The single point where every builder here gets its Request.Builder.
     */
    public static Request.Builder newBuilder() {
        return new Request.Builder();
    }

    /**
     * The body has the form {"searchInfoArray":[{"originFileWholePath":...,
     * "originFileModifiedTimestamp":...}]}, with exactly one entry.
     */
    public static Request thumbnailSearch(String pathDestination, String targetPath, long originFileModifiedTimestamp) {
        final String url = ApiConfig.REMOTE_URL.THUMBNAIL_SEARCH.getURL(pathDestination);

        JSONObject params = new JSONObject();
        try {
            JSONArray paramsArray = new JSONArray();

            JSONObject param = new JSONObject();
            param.put("originFileWholePath", targetPath);
            param.put("originFileModifiedTimestamp", originFileModifiedTimestamp);

            paramsArray.put(param);
            params.put("searchInfoArray", paramsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, params.toString());
        Headers.Builder headerBuilder = buildHeaders(null);
        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Posts the file at filePath as the body, typed from its path. The URL-encoded origin file
     * path, its timestamp, the view frame size and the orientation go in X- headers.
     */
    public static Request thumbnailUpload(String pathDestination, String filePath, String originFileWholePath, long originFileModifiedTimestamp, int viewFrameWidth, int viewFrameHeight, int orientation) {
        final String url = ApiConfig.UPLOAD_URL.THUMBNAIL_UPLOAD.getURL(pathDestination);

        RequestBody body = RequestBody.create(mediaTypeFromPath(filePath), new File(filePath));

        String encodedOriginFileWholePath = UrlCodecUtils.urlEncode(originFileWholePath);
        Headers.Builder headerBuilder = buildHeaders(null);
        headerBuilder.add("X-ORIGIN-FILE-WHOLE-PATH", encodedOriginFileWholePath);
        headerBuilder.add("X-ORIGIN-FILE-MODIFIED-TIMESTAMP", String.valueOf(originFileModifiedTimestamp));
        headerBuilder.add("X-VIEW-FRAME-WIDTH", String.valueOf(viewFrameWidth));
        headerBuilder.add("X-VIEW-FRAME-HEIGHT", String.valueOf(viewFrameHeight));
        headerBuilder.add("X-ORIENTATION", String.valueOf(orientation));

        return newBuilder()
                .headers(headerBuilder.build())
                .url(url)
                .post(body)
                .build();
    }
}
