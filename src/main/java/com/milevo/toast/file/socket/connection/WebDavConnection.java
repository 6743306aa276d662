package com.milevo.toast.file.socket.connection;

import android.content.Context;
import android.util.Pair;

import com.burgstaller.okhttp.CachingAuthenticatorDecorator;

import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.UpDownloadProgressListener;
import com.milevo.toast.file.socket.connection.base.BaseSocketConnection;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.WebDavClientSetting;
import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;
import com.thegrizzlylabs.sardineandroid.impl.SardineException;
import com.thegrizzlylabs.sardineandroid.impl.handler.VoidResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class WebDavConnection extends BaseSocketConnection<WebDavClientSetting> {

    /**
     * Ten mebibytes, 10 * 1024 * 1024 = 10485760 bytes. It sizes the download buffer and caps each
     * read step when an upload is sent.
     */
    private final static int BUFFER_SIZE = 10* 1024 * 1024;

    /**
     * Only a local string: changing it sends nothing to the server, and only makeDirectory reads
     * it. It starts at the root.
     */
    private String workingDirectory = "/";
    private Sardine connection;
    private OkHttpClient okHttpClient;
    /**
     * Every hand-built call is added here and stays until cancelJob cancels them all and clears
     * the list.
     */
    private final List<Call> calls = new ArrayList<>();

    public WebDavConnection(WebDavClientSetting clientSetting) {
        super(clientSetting);
    }

    /**
     * Has no trailing slash, so every path appended to it must start with "/".
     */
    private String getAddress() {
        return String.format("%s://%s:%s", clientSetting.getHttpProtocol(), clientSetting.getHost(), clientSetting.getPort());
    }

    /**
     * The root path maps to the bare address so the listing URL does not end in an extra slash;
     * any other path is appended as it is.
     */
    private String getDirectoryAddress(String path) {
        if ("/".equals(path)) {
            return getAddress();
        } else {
            return getAddress() + path;
        }
    }

    /**
     * The dispatching authenticator answers a digest or basic challenge with the matching
     * authenticator, and the decorator stores the one that succeeded in authCache. The interceptor
     * reads the same map so later requests can carry credentials up front, so both must share this
     * one map.
     */
    private OkHttpClient createOkHttpClient(String username, String password) {
        final Map<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
        Credentials credentials = new Credentials(username, password);
        final com.burgstaller.okhttp.basic.BasicAuthenticator basicAuth = new com.burgstaller.okhttp.basic.BasicAuthenticator(credentials);
        final DigestAuthenticator digestAuthenticator = new DigestAuthenticator(credentials);
        final CachingAuthenticatorDecorator digestAuthenticationInterceptor = new CachingAuthenticatorDecorator(new com.burgstaller.okhttp.DispatchingAuthenticator.Builder()
                .with("digest", digestAuthenticator)
                .with("basic", basicAuth).build(), authCache);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .authenticator(digestAuthenticationInterceptor)
                .addInterceptor(new com.burgstaller.okhttp.AuthenticationCacheInterceptor(authCache))
                .build();
        return httpClient;
    }

    /**
     * Always throws. A SocketStorageException is rethrown unchanged, and a refused connection or
     * HTTP 400 becomes code 2. HTTP 401 becomes 1, while 403 and 405 become 4. Everything else
     * falls through to code 0, including other HTTP statuses such as 404.
     */
    private void throwSocketStorageException(Exception exception) throws SocketStorageException {

        if (exception instanceof SocketStorageException) {
            throw (SocketStorageException) exception;
        }

        if (exception instanceof ConnectException) {
            throw new SocketStorageException(exception, 2);
        }

        if (exception instanceof SardineException) {
            SardineException sardineException = (SardineException) exception;
            switch (sardineException.getStatusCode()) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    throw new SocketStorageException(exception, 2);

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new SocketStorageException(exception, 1);

                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_BAD_METHOD:
                    throw new SocketStorageException(exception, 4);
            }
        }

        throw new SocketStorageException(exception, 0);
    }

    @Override
    public void cancelJob() {
        if (calls.isEmpty()) {
            return;
        }

        // Cancelling makes an execute that is blocked in another thread fail with an exception,
        // which the running operation then converts through the helper.
        for (Call call : calls) {
            call.cancel();
        }
        calls.clear();
    }

    @Override
    public void changeWorkingDirectory(String path) {
        workingDirectory = path;
    }

    @Override
    public void connectToServer(Context context) throws SocketStorageException {
        try {
            okHttpClient = createOkHttpClient(clientSetting.getUsername(), clientSetting.getPassword());
            connection = new OkHttpSardine(okHttpClient);
            // Listing the root checks both reachability and credentials, so a wrong password fails
            // here rather than on the first real operation.
            connection.list(getAddress());
        } catch (Exception exception) {
            // Drops the half-built client so isConnected reports false.
            disconnect();
            throwSocketStorageException(exception);
        }
    }

    /**
     * A WebDAV COPY of a collection copies its members too: no Depth header is sent, and the
     * standard default is infinity, so one request copies the whole tree.
     */
    @Override
    public void copyDirectory(String sourcePath, String targetDirectory) throws SocketStorageException {
        copyFile(sourcePath, targetDirectory);
    }

    @Override
    public void copyFile(String sourcePath, String targetDirectory) throws SocketStorageException {
        try {
            String filename = makeFilenameWithAutoRename(targetDirectory, getFilenameFromPath(sourcePath));
            String destination = getAddress() + super.getFilePath(targetDirectory, filename);
            // Destination must be an absolute URL, hence the address prefix. Overwrite F makes the
            // server refuse rather than replace an existing target, although the auto-renamed name
            // is chosen to be free.
            Request request = new Request.Builder().url(getAddress() + sourcePath).method("COPY", null).header("DESTINATION", HttpUrl.parse(destination).toString()).header("OVERWRITE", "F").build();
            // A client derived from okHttpClient keeps its authenticator and the shared auth
            // cache.
            Call call = okHttpClient.newBuilder().build().newCall(request);
            calls.add(call);
            Response response = call.execute();
            // VoidResponseHandler turns a status that is not a success into an exception, which
            // the catch then maps to a code.
            new VoidResponseHandler().handleResponse(response);
        } catch (Exception exception) {
            throwSocketStorageException(exception);
        }
    }

    @Override
    public void deleteFile(String path) throws SocketStorageException {
        try {
            connection.delete(getAddress() + path);
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
    }

    /**
     * Only drops references: no request is sent and recorded calls are left as they are.
     */
    @Override
    public void disconnect() {
        okHttpClient = null;
        connection = null;
    }

    @Override
    public void downloadFile(String path, OutputStream outputStream) throws SocketStorageException {
        InputStream inputStream;
        try {
            inputStream = connection.get(getAddress() + path);
        } catch (Exception e) {
            throwSocketStorageException(e);
            // This return is needed only because the compiler cannot see that the helper always
            // throws, which would otherwise leave inputStream unassigned.
            return;
        }

        try (InputStream webdavInputStream = inputStream) {
            // A depth-0 listing returns just this resource, and its content length becomes the
            // total for progress; if the server returns nothing, the download fails with code 0.
            List<DavResource> resources = connection.list(getAddress() + path, 0);
            DavResource data = null;
            if (resources != null && !resources.isEmpty()) {
                data = resources.get(0);
            }

            if (data == null) {
                throw new SocketStorageException(0);
            }

            int bytesRead;
            byte[] buffer = new byte[BUFFER_SIZE];
            long maxSize = data.getContentLength();
            long readTotal = 0;
            // Copies into the caller's stream, which stays open, and reports the running total
            // after each read. A read may return less than the buffer, so readTotal grows by each
            // actual count.
            while ((bytesRead = webdavInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                readTotal += bytesRead;
                if (upDownloadProgressListener != null) {
                    upDownloadProgressListener.onProgressChanged(readTotal, maxSize);
                }
            }
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
    }

    /**
     * Any failure, including a network error, is reported as not existing.
     */
    @Override
    public boolean exists(String path) {
        String address = getAddress() + path;
        try {
            return connection.exists(address);
        } catch (Exception exception) {
            return false;
        }
    }

    @Override
    public List<SocketRawFile> getFiles(String path) throws SocketStorageException {
        return getFiles(path, false);
    }

    @Override
    public InputStream getInputStream(String path) throws SocketStorageException {
        try {
            return connection.get(getAddress() + path);
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
        throw new SocketStorageException(0);
    }

    @Override
    public boolean isConnected() {
        // True whenever a client object is held, even if the server has since become unreachable.
        return connection != null;
    }

    /**
     * The name is made unique within workingDirectory and created there. The pair holds the name
     * actually used and the client id, and the empty-name pair is never reached because the helper
     * throws.
     */
    @Override
    public Pair<String, String> makeDirectory(String name) throws SocketStorageException {
        try {
            name = makeFilenameWithAutoRename(workingDirectory, name);
            String fullPath = getAddress() + super.getFilePath(workingDirectory, name);
            connection.createDirectory(fullPath);
            return new Pair<>(name, clientSetting.getId());
        } catch (Exception exception) {
            throwSocketStorageException(exception);
        }

        return new Pair<>("", clientSetting.getId());
    }

    @Override
    public void moveDirectory(String sourcePath, String targetDirectory) throws SocketStorageException {
        moveFile(sourcePath, targetDirectory);
    }

    /**
     * Same request shape as copyFile but with MOVE, so a directory moves with its contents in one
     * request.
     */
    @Override
    public void moveFile(String sourcePath, String targetDirectory) throws SocketStorageException {
        try {
            String filename = getFilenameFromPath(sourcePath);
            filename = makeFilenameWithAutoRename(targetDirectory, filename);
            String fullPath = getAddress() + super.getFilePath(targetDirectory, filename);
            Request request = new Request.Builder().url(getAddress() + sourcePath).method("MOVE", null).header("DESTINATION", HttpUrl.parse(fullPath).toString()).header("OVERWRITE", "F").build();
            Call call = okHttpClient.newBuilder().build().newCall(request);
            calls.add(call);
            Response response = call.execute();
            new VoidResponseHandler().handleResponse(response);
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
    }

    @Override
    public void removeDirectory(String path) throws SocketStorageException {
        // A WebDAV DELETE on a collection removes it together with its contents, so directories
        // can go through deleteFile.
        deleteFile(path);
    }

    @Override
    public void rename(String oldFilepath, String newFilepath) throws SocketStorageException {
        try {
            String oldPath = getAddress() + oldFilepath;
            String newPath = getAddress() + newFilepath;
            // Unlike moveFile, this uses the target path exactly as given, without auto-renaming.
            connection.move(oldPath, newPath);
        } catch (Exception exception) {
            throwSocketStorageException(exception);
        }
    }

    @Override
    public String uploadFile(InputStream inputStream, String filename, String targetDirectory, long fileSize) throws SocketStorageException {
        try {
            // The whole stream is buffered in memory before anything is sent. Getting fewer bytes
            // than fileSize aborts with code 5 before any request goes out.
            byte[] content = Okio.buffer(Okio.source(inputStream)).readByteArray();
            if(content.length < fileSize){
                throw new SocketStorageException(5);
            }

            String newFilename = makeFilenameWithAutoRename(targetDirectory, filename);
            String fullPath = getAddress() + super.getFilePath(targetDirectory, newFilename);

            // A client built for this upload adds a network interceptor that swaps the request
            // body for a ProgressRequestBody over the same bytes; requests without a body pass
            // through untouched. Network interceptors run for each request put on the wire, so a
            // resend after an authentication challenge reports progress from zero again.
            OkHttpClient okHttpClient = this.okHttpClient.newBuilder().addNetworkInterceptor(chain -> {
                Request original = chain.request();

                if (original.body() == null) {
                    return chain.proceed(original);
                }

                Request request = original.newBuilder()
                        .method(original.method(), new ProgressRequestBody(content, original.body(), upDownloadProgressListener))
                        .build();
                return chain.proceed(request);
            }).build();

            // No media type is given, so the body supplies no Content-Type.
            RequestBody requestBody = RequestBody.create(null, content);

            Request request = new Request.Builder().url(fullPath).put(requestBody)
                    .headers(new Headers.Builder().build()).build();

            // Recording the call lets cancelJob abort the upload.
            Call call = okHttpClient.newCall(request);
            calls.add(call);
            Response response = call.execute();
            new VoidResponseHandler().handleResponse(response);

            // The name the file was stored under, as the other protocols return it.
            return newFilename;
        } catch (Exception e) {
            e.printStackTrace();
            throwSocketStorageException(e);
        }

        return null;
    }

    @Override
    public List<SocketRawFile> getFiles(String directory, boolean onlyDirectories) throws SocketStorageException {
        // Lists one level of the directory, skipping hidden names and, when onlyDirectories is
        // set, plain files. Timestamps come from the modified date in milliseconds and sizes from
        // the reported content length.
        List<SocketRawFile> files = new ArrayList<>();
        try {
            List<DavResource> resources = connection.list(getDirectoryAddress(directory));
            // 첫 번째 값은 해당 디렉토리의 정보임
            resources.remove(0);
            for (DavResource resource : resources) {
                String filename = resource.getName();
                if (filename.startsWith(".")
                        || (onlyDirectories && !resource.isDirectory())) {
                    continue;
                }
                SocketRawFile file = new SocketRawFile();
                file.setSocketClientId(clientSetting.getId());
                file.setObjectName(filename);
                file.setIsDirectory(resource.isDirectory());
                file.setDirectory(directory);
                file.setFilepath(super.getFilePath(directory, filename));
                file.setModifiedTimestamp(resource.getModified().getTime());
                file.setObjectSize(resource.getContentLength());
                files.add(file);
            }
        } catch (Exception e) {
            throwSocketStorageException(e);
        }

        return files;
    }

    /**
     * Sends the captured byte array while reporting progress. Length and type come from the
     * wrapped body, which was built from the same bytes, so the declared length matches what
     * writeTo writes.
     */
    private static class ProgressRequestBody extends RequestBody {

        private final RequestBody body;
        private final UpDownloadProgressListener progressListener;
        private byte[] content;

        private ProgressRequestBody(byte[] content, RequestBody body, UpDownloadProgressListener progressListener){
            this.body = body;
            this.progressListener = progressListener;
            this.content = content;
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
            Source source = null;
            try {
                // A fresh source over the array on every call lets writeTo run again for a resend.
                // Each step reads at most BUFFER_SIZE bytes; with 25 MiB of content the listener's
                // running totals end at 26214400 of 26214400.
                source = Okio.source(new ByteArrayInputStream(content));
                long readTotal = 0;
                long bytesRead;
                Buffer buffer = new Buffer();
                while ((bytesRead = source.read(buffer, BUFFER_SIZE)) != -1) {
                    readTotal += bytesRead;
                    sink.write(buffer, bytesRead);
                    if (progressListener != null) {
                        progressListener.onProgressChanged(readTotal, contentLength());
                    }
                }
            } finally {
                // Closed in finally so the source is released even if writing to the sink fails.
                okhttp3.internal.Util.closeQuietly(source);
            }
        }
    }
}
