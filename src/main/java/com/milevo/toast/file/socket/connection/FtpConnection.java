/*
 * Implements the socket-storage operations over FTP or FTPS with Apache Commons Net, driving one
 * FTPClient per instance. connectToServer must run first: it sets encoding and timeout, connects,
 * logs in, secures the data channel for FTPS, and picks the transfer mode and binary type. Most
 * operations make one client call, then throwExceptionIfNeeded turns the last reply code into a
 * SocketStorageException via getErrorCodeByReplyCode. A SocketException instead disconnects and
 * raises code 2, and other exceptions raise code 0. copyFile opens a second FtpConnection to read
 * the source while this one stores it, and uploadFile registers its output stream so cancelJob can
 * close it.
 */
package com.milevo.toast.file.socket.connection;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.milevo.toast.file.socket.SocketConstants;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.UpDownloadProgressListener;
import com.milevo.toast.file.socket.connection.base.BaseSocketConnection;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.FtpClientSetting;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.Util;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class FtpConnection extends BaseSocketConnection<FtpClientSetting> {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, allocated afresh for each uploadFile call.
     */
    private static final int BUFFER_SIZE = 10 * 1024 * 1024;

    /**
     * Set to null by disconnect, so methods that run a reply check in a finally block test it for
     * null first.
     */
    private FTPClient ftpClient;

    /**
     * Output streams opened by uploadFile, kept so cancelJob can close them from another thread.
     */
    private final List<Closeable> streams = new ArrayList<Closeable>();

    public FtpConnection(final FtpClientSetting clientSetting) {
        super(clientSetting);

        // An FTPS client is built with the implicit-mode flag from the settings; otherwise a plain
        // FTP client is used.
        if (clientSetting.isFtps()) {
            ftpClient = new FTPSClient(clientSetting.isImplicitMode());
        } else {
            ftpClient = new FTPClient();
        }
    }

    /**
     * Tries to enter the path and reads the reply code before restoring the old directory, because
     * the restoring command replaces that code. Any reply other than 550 counts as the directory
     * existing.
     */
    private boolean existDirectory(final String remote) throws Exception {
        final String tempCurrentWorkingDirectory = ftpClient.printWorkingDirectory();
        ftpClient.changeWorkingDirectory(remote);
        final int returnCode = ftpClient.getReplyCode();
        ftpClient.changeWorkingDirectory(tempCurrentWorkingDirectory);
        return returnCode != 550;
    }

    /**
     * Opening a download is the probe: a stream that opens with a reply other than 550 means the
     * file exists.
     */
    private boolean existFile(final String remote) throws Exception {
        final InputStream ins = ftpClient.retrieveFileStream(remote);
        final int returnCode = ftpClient.getReplyCode();
        if (ins != null) {
            ins.close();
            // The transfer's closing reply must be read, or every later reply is off by one.
            ftpClient.completePendingCommand();
        }
        return (ins != null) && (returnCode != 550);
    }

    /**
     * Maps reply codes to storage error codes: 530 gives 1, 553 gives 3, 550 gives 3 when the
     * reply text contains "Already exists" and 4 otherwise, and any other code gives 4 if the text
     * contains "No permission", else 0.
     */
    private int getErrorCodeByReplyCode(final int replyCode) {
        switch (replyCode) {
            case 530:
                return 1;
            case 550:
                if (ftpClient.getReplyString().contains("Already exists"))
                    return 3;
                else
                    return 4;
            case 553:
                return 3;
            default:
                if (ftpClient.getReplyString().contains("No permission"))
                    return 4;
                return 0;
        }
    }

    @Override
    public void cancelJob() {
        // Closing an upload's stream makes that upload's next write on its own thread fail.
        if (streams.isEmpty()) {
            return;
        }
        for (final Closeable closeable : streams) {
            Util.closeQuietly(closeable);
        }
        // Cleared so the same streams are not handed to Util.closeQuietly again on a later cancel.
        streams.clear();
    }

    @Override
    public void changeWorkingDirectory(final String remote) throws SocketStorageException {
        try {
            ftpClient.changeWorkingDirectory(remote);
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        }
        throwExceptionIfNeeded();
    }

    @Override
    public void connectToServer(final Context context) throws SocketStorageException {
        try {
            setEncoding();
            // 300000 ms is five minutes; it is set before connect so the new control socket uses
            // it.
            ftpClient.setDefaultTimeout(300000);
            ftpClient.connect(clientSetting.getHost(), clientSetting.getPort());
            ftpClient.setKeepAlive(true);
            // Login is tried only after a 2xx greeting. A failed connect or login is not thrown
            // here; the final reply check sees the reply of the last command sent.
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                final String username = clientSetting.isAnonymous() ? SocketConstants.ANONYMOUS_USERNAME : clientSetting.getUsername();
                // PBSZ 0 followed by PROT P asks the server to protect the data channel with TLS,
                // which is needed only once a secured session has logged in.
                if (ftpClient.login(username, clientSetting.getPassword()) && ftpClient instanceof FTPSClient) {
                    ((FTPSClient) ftpClient).execPBSZ(0);
                    ((FTPSClient) ftpClient).execPROT("P");
                }
            }
            if (clientSetting.isActiveMode()) {
                ftpClient.enterLocalActiveMode();
            } else {
                ftpClient.enterLocalPassiveMode();
            }
            // Binary type keeps file bytes unchanged during transfers.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final Exception e) {
            disconnect();
            throw new SocketStorageException(e, 0);
        }
        throwExceptionIfNeeded();
    }

    @Override
    public void copyDirectory(final String remoteOrigin, final String remoteTarget) throws SocketStorageException {
        try {
            final String filenameFromPath = getFilenameFromPath(remoteOrigin);
            // The new folder is named after the origin's last path segment, auto-renamed against
            // the target. For example, copying /a/docs into /b creates a folder under /b, and each
            // child of /a/docs is copied into it.
            final String pathname = getFilePath(remoteTarget, makeFilenameWithAutoRename(remoteTarget, filenameFromPath));
            ftpClient.makeDirectory(pathname);
            for (final FTPFile ftpFile : ftpClient.listFiles(remoteOrigin)) {
                // Despite its name, this is the child's path inside the origin; it is the source
                // of the recursive copy.
                final String destinationPathname = getFilePath(remoteOrigin, ftpFile.getName());
                if (ftpFile.isDirectory()) {
                    copyDirectory(destinationPathname, pathname);
                } else {
                    copyFile(destinationPathname, pathname);
                }
            }
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final SocketStorageException le) {
            throw le;
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        }
        throwExceptionIfNeeded();
    }

    @Override
    public void copyFile(final String remoteOrigin, final String remoteTarget) throws SocketStorageException {
        try {
            final String beforeFilename = getFilenameFromPath(remoteOrigin);
            final String afterFilename = makeFilenameWithAutoRename(remoteTarget, beforeFilename);
            final String afterPathname = getFilePath(remoteTarget, afterFilename);

            // A second connection with the same settings supplies the download stream, since this
            // connection's control channel carries the upload.
            final FtpConnection connection = new FtpConnection(clientSetting);
            connection.connectToServer(null);

            try {
                ftpClient.storeFile(afterPathname, connection.getInputStream(remoteOrigin));
            } finally {
                // The helper connection is closed whether or not the store succeeded.
                connection.disconnect();
            }
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final SocketStorageException le) {
            throw le;
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        }
        throwExceptionIfNeeded();
    }

    @Override
    public void deleteFile(final String pathname) throws SocketStorageException {
        try {
            ftpClient.deleteFile(pathname);
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        }
        throwExceptionIfNeeded();
    }

    @Override
    public void disconnect() {
        try {
            // Logout and disconnect errors are swallowed because the client is dropped in any
            // case.
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (final Exception e) {
            // do nothing.
        }
        ftpClient = null;
    }

    @Override
    public void downloadFile(final String filepath, final OutputStream outputStream) throws SocketStorageException {
        try {
            // Progress for this transfer reaches the listener installed by
            // setUpDownloadProgressListener.
            ftpClient.retrieveFile(filepath, outputStream);
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        }
        throwExceptionIfNeeded();
    }

    @Override
    public boolean exists(final String path) {
        try {
            // The directory check runs first; any exception during either check counts as not
            // found.
            return existDirectory(path) || existFile(path);
        } catch (final Exception exception) {
            return false;
        }
    }

    @Override
    public List<SocketRawFile> getFiles(final String remoteFolder) throws SocketStorageException {
        return getFiles(remoteFolder, false);
    }

    @Override
    public InputStream getInputStream(final String path) throws SocketStorageException {
        try {
            // Returns the stream of an open data transfer, or null when the server refuses it.
            final InputStream inputStream = this.ftpClient.retrieveFileStream(path);
            throwExceptionIfNeeded();
            return inputStream;
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        }
    }

    @Override
    public boolean isConnected() {
        try {
            // A NOOP is sent to detect a dropped link. Once disconnect has nulled the client, the
            // resulting exception falls into the second catch, and the check below returns false.
            this.ftpClient.sendNoOp();
        } catch (final SocketException e) {
            disconnect();
            return false;
        } catch (final Exception e) {
            // do nothing.
        }
        return this.ftpClient != null && this.ftpClient.isConnected();
    }

    @Override
    public Pair<String, String> makeDirectory(final String directoryName) throws SocketStorageException {
        try {
            final String currentWorkingDirectory = ftpClient.printWorkingDirectory();
            // The new folder is auto-renamed against the current working directory and created
            // relative to it. The returned pair holds that final name and the client setting id.
            final String afterFilename = makeFilenameWithAutoRename(currentWorkingDirectory, directoryName);
            ftpClient.makeDirectory(afterFilename);
            return new Pair<>(afterFilename, clientSetting.getId());
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        } finally {
            // The reply check in finally also runs on success, and an exception it throws replaces
            // the return value.
            if (ftpClient != null) {
                throwExceptionIfNeeded();
            }
        }
    }

    @Override
    public void moveDirectory(final String remoteOrigin, final String remoteTarget) throws SocketStorageException {
        // FTP rename also moves directories, so one path serves both.
        moveFile(remoteOrigin, remoteTarget);
    }

    @Override
    public void moveFile(final String remoteOrigin, final String remoteTarget) throws SocketStorageException {
        // The item keeps its own name, auto-renamed against the target folder, and is moved with a
        // single rename.
        final String beforeFilename = getFilenameFromPath(remoteOrigin);
        final String afterFilename = makeFilenameWithAutoRename(remoteTarget, beforeFilename);
        final String afterPathname = getFilePath(remoteTarget, afterFilename);
        rename(remoteOrigin, afterPathname);
    }

    @Override
    public void removeDirectory(final String pathname) throws SocketStorageException {
        try {
            ftpClient.removeDirectory(pathname);
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        }
        throwExceptionIfNeeded();
    }

    @Override
    public void rename(final String oldPathname, final String newPathname) throws SocketStorageException {
        try {
            ftpClient.rename(oldPathname, newPathname);
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        }
        throwExceptionIfNeeded();
    }

    void setEncoding() {
        final String encoding = clientSetting.getEncoding();
        // With no configured encoding, UTF-8 autodetection is enabled; either choice must precede
        // connect to affect the control connection.
        if (encoding == null) {
            ftpClient.setAutodetectUTF8(true);
        } else {
            ftpClient.setControlEncoding(encoding);
        }
    }

    @Override
    public void setUpDownloadProgressListener(@Nullable final UpDownloadProgressListener upDownloadProgressListener) {
        super.setUpDownloadProgressListener(upDownloadProgressListener);

        // A null listener is only stored in the base class; nothing is installed on the client.
        if (upDownloadProgressListener == null) {
            return;
        }

        // This listener reports progress for client-run copies such as downloadFile and copyFile's
        // store; uploadFile reports its own progress.
        ftpClient.setCopyStreamListener(new CopyStreamListener() {

            @Override
            public void bytesTransferred(final long totalBytesTransferred, final int bytesTransferred, final long streamSize) {
                upDownloadProgressListener.onProgressChanged(totalBytesTransferred, streamSize);
            }

            @Override
            public void bytesTransferred(final CopyStreamEvent event) {
                upDownloadProgressListener.onProgressChanged(event.getTotalBytesTransferred(), event.getStreamSize());
            }
        });
    }

    void throwExceptionIfNeeded() throws SocketStorageException {
        final int replyCode = ftpClient.getReplyCode();
        // Any 1xx, 2xx or 3xx reply passes; a 4xx or 5xx reply throws. For example, 553 raises
        // error code 3.
        if (!FTPReply.isPositivePreliminary(replyCode)    // Positive Preliminary reply; 1xx
                && !FTPReply.isPositiveCompletion(replyCode)    // Positive Completion reply; 2xx
                && !FTPReply.isPositiveIntermediate(replyCode)) { // Positive Intermediate reply; 3xx
            throw new SocketStorageException(getErrorCodeByReplyCode(replyCode));
        }
    }

    @Override
    public String uploadFile(final InputStream inputStream, final String remoteFilename, final String remotePath, final long flength) throws SocketStorageException {
        final String filename;
        try {
            // The final name is chosen first, then the working directory is changed so the store
            // can use the bare filename.
            filename = makeFilenameWithAutoRename(remotePath, remoteFilename);
            changeWorkingDirectory(remotePath);
            try (final OutputStream outStream = ftpClient.storeFileStream(filename)) {
                this.streams.add(outStream);

                final byte[] buffer = new byte[BUFFER_SIZE];
                int total = 0;
                int recv;

                while (true) {
                    // Each read fills up to one buffer; progress is reported after each write with
                    // the running total against the caller-supplied length.
                    recv = inputStream.read(buffer);
                    if (recv == -1) break;
                    outStream.write(buffer, 0, recv);
                    total += recv;
                    if (upDownloadProgressListener != null) {
                        upDownloadProgressListener.onProgressChanged(total, flength);
                    }
                }
                outStream.flush();
            }
            // Runs after try-with-resources has closed the stream, reading the server's
            // transfer-complete reply so the reply check below sees it.
            ftpClient.completePendingCommand();
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final SocketStorageException se) {
            throw se;
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        } finally {
            if (ftpClient != null) {
                throwExceptionIfNeeded();
            }
        }
        return filename;
    }

    @Override
    public List<SocketRawFile> getFiles(final String remoteFolder, final boolean onlyFolder) throws SocketStorageException {
        try {
            final List<SocketRawFile> socketRawFiles = new ArrayList<>();
            final FTPFile[] files = ftpClient.listFiles(remoteFolder);
            // A failed listing throws here; the SocketStorageException catch below passes it on
            // unchanged.
            throwExceptionIfNeeded();

            for (final FTPFile ftpFile : files) {
                // With onlyFolder, plain files are skipped and only directories are returned.
                if (onlyFolder && !ftpFile.isDirectory()) {
                    continue;
                }
                final SocketRawFile socketRawFile = new SocketRawFile();
                final String filename = ftpFile.getName();
                socketRawFile.setSocketClientId(clientSetting.getId());
                socketRawFile.setObjectName(filename);
                // Each entry's full path is its name joined to the listed folder, which is also
                // recorded as its parent directory.
                socketRawFile.setFilepath(getFilePath(remoteFolder, filename));
                socketRawFile.setDirectory(remoteFolder);
                socketRawFile.setIsDirectory(ftpFile.isDirectory());
                socketRawFile.setObjectSize(ftpFile.getSize());
                socketRawFile.setModifiedTimestamp(ftpFile.getTimestamp().getTimeInMillis());
                socketRawFile.setOwner(ftpFile.getUser());
                socketRawFiles.add(socketRawFile);
            }

            return socketRawFiles;
        } catch (final SocketException se) {
            disconnect();
            throw new SocketStorageException(se, 2);
        } catch (final SocketStorageException se) {
            throw se;
        } catch (final Exception e) {
            throw new SocketStorageException(e, 0);
        }
    }

}
