/*
 * Exposes SMB file storage through the base socket-connection API using the smbj client, once
 * connectToServer has opened a connection and an authenticated session. Each app path starts with
 * a share name, or gets one from the configured share. The path is split into a DiskShare, held in
 * a field that later calls reuse, and a path inside that share. When no share is configured, the
 * root "/" lists the server's shares over the SRVSVC RPC pipe and records them, so that later
 * calls can switch shares. Most failures go through throwSocketStorageException, which turns them
 * into coded SocketStorageExceptions. Transfer streams are kept in a shared list so that cancelJob
 * can close them from outside the transfer loop.
 */
package com.milevo.toast.file.socket.connection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb.SMB1NotSupportedException;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.common.SMBRuntimeException;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.connection.base.BaseSocketConnection;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.SmbClientSetting;
import com.rapid7.client.dcerpc.mssrvs.ServerService;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo0;
import com.rapid7.client.dcerpc.transport.RPCTransport;
import com.rapid7.client.dcerpc.transport.SMBTransportFactories;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.internal.Util;

public class SmbConnection extends BaseSocketConnection<SmbClientSetting> {

    /**
     * Every transfer loop allocates its own buffer of this size: 10 × 1024 × 1024 = 10,485,760
     * bytes per read or write call.
     */
    private static final int BUFFER_SIZE = 10 * 1024 * 1024;

    /**
     * Starts at "/" and changes only through changeWorkingDirectory. The root guards in
     * deleteFile, removeDirectory and makeDirectory read it, and makeDirectory also builds its
     * target path from it.
     */
    private String workingDirectory;
    private SMBClient smbClient;
    private Session session;
    private Connection connection;
    /**
     * The share that every file operation acts on. connectShareIfNeeded and the root branch of
     * getFiles replace it, and it stays in place between calls.
     */
    private DiskShare diskShare;

    /**
     * Share paths in "/name" form, filled only by getRootFolders and never cleared.
     * connectShareIfNeeded switches to a different share only when the new share is in this set.
     */
    private Set<String> shareFolders;
    /**
     * Streams opened by downloadFile, uploadFile and copyFile are added here and stay until
     * cancelJob empties the list, even after their transfer has ended.
     */
    private List<Closeable> streams;

    /**
     * Switches diskShare to the share named by the first path segment. For "/docs/a/b.txt" that is
     * "docs". A switch happens when there is no share or it is disconnected, or when the path
     * names a different share that getRootFolders has already listed. Any failure clears diskShare,
     * so the following operation fails instead of using the previous share.
     */
    private void connectShareIfNeeded(String path) {
        try {
            // A configured share holds every path, as if the path began with its name.
            path = TextUtils.isEmpty(clientSetting.getShareName()) ? path : "/" + clientSetting.getShareName() + path;
            String[] paths = path.split("/");
            // With no configured share, "/".split("/") yields an empty array, so the root leaves
            // the share unchanged. "/docs" yields ["", "docs"], which has length 2 and continues.
            if (paths.length < 2) {
                return;
            }
            String directory = "/" + paths[1]; // Add leading path character.
            if (this.diskShare == null || !this.diskShare.isConnected() ||
                    (!directory.equals(this.diskShare.getSmbPath().getShareName()) && this.shareFolders.contains(directory))) {
                // connectShare takes the bare name ("docs"), not the "/docs" form used for the
                // comparison.
                this.diskShare = (DiskShare) this.session.connectShare(paths[1]);
            }
        } catch (Exception e) {
            this.diskShare = null;
        }
    }

    /**
     * Builds one directory entry per non-empty share name, each with path "/name" under "/" and a
     * timestamp of -1. Any failure, including the RPC call itself, is wrapped with code 6
     * directly, not through throwSocketStorageException.
     */
    private List<SocketRawFile> getRootFolders() throws SocketStorageException {
        List<SocketRawFile> entries = new ArrayList<>();

        try {
            RPCTransport transport = SMBTransportFactories.SRVSVC.getTransport(this.session);
            ServerService serverService = new ServerService(transport);
            List<NetShareInfo0> shares = serverService.getShares0();

            for (NetShareInfo0 shareInfo0 : shares) {
                String name = shareInfo0.getNetName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                String directory = "/" + name; // Add leading path character.

                SocketRawFile entry = new SocketRawFile();
                entry.setSocketClientId(this.clientSetting.getId());
                entry.setFilepath(directory);
                entry.setIsDirectory(true);
                entry.setDirectory("/");
                entry.setObjectName(name);
                entry.setModifiedTimestamp(-1);

                entries.add(entry);
                // Recording the share here is what later lets connectShareIfNeeded switch to it.
                this.shareFolders.add(directory);
            }
        } catch (Exception e) {
            throw new SocketStorageException(e, 6);
        }

        return entries;
    }

    // Strips the leading share name, leaving the path inside the share (a configured share's paths are inside it already).
    private String getShareInternalPath(String path) {
        path = TextUtils.isEmpty(clientSetting.getShareName()) ? path : "/" + clientSetting.getShareName() + path;
        String[] paths = path.split("/");
        if (paths.length < 2) {
            return path;
        }

        // Without a configured share, "/docs/a/b.txt" gives index 5 and returns "/a/b.txt", while
        // "/docs" has no second slash and returns "/". With share "media", "/a" becomes "/media/a"
        // and returns "/a".
        int shareDirectoryIdx = path.indexOf("/", 1);
        if (shareDirectoryIdx == -1) {
            return "/";
        }

        return path.substring(shareDirectoryIdx);
    }

    /**
     * Never returns normally, because every branch throws. The statements that callers place after
     * it exist only to satisfy the compiler. The checks run in order, and the first match decides
     * the code.
     */
    private void throwSocketStorageException(Exception e) throws SocketStorageException {
        // A code already set inside a caller's try block, such as 3 or 4, passes through the
        // caller's catch unchanged.
        if (e instanceof SocketStorageException) {
            throw (SocketStorageException) e;
        }

        // The message text is checked too, so the case is still caught when the exception type is
        // a different one.
        if (e instanceof SMB1NotSupportedException
                || (e.getMessage() != null && e.getMessage().contains("SMB1NotSupportedException"))) {
            throw new SocketStorageException(e, 8);
        }

        if (e instanceof ConnectException) {
            throw new SocketStorageException(e, 2);
        }

        if (e instanceof SMBRuntimeException) {
            String message = e.getMessage();
            if (message != null && message.contains("Authentication failed")) {
                throw new SocketStorageException(e, 1);
            }
        }

        // Any exception that is not an SMBApiException and was not matched above gets code 0.
        if (!(e instanceof SMBApiException)) {
            throw new SocketStorageException(e, 0);
        }

        // For an SMB API error, the NT status chooses the code. Statuses not listed fall through
        // to code 0.
        NtStatus errorCode = ((SMBApiException) e).getStatus();
        switch (errorCode) {
            case STATUS_LOGON_FAILURE:
            case STATUS_ACCOUNT_DISABLED:
                throw new SocketStorageException(e, 1);
            case STATUS_CANNOT_DELETE:
            case STATUS_ACCESS_DENIED:
                throw new SocketStorageException(e, 4);
            case STATUS_NETWORK_SESSION_EXPIRED:
                throw new SocketStorageException(e, 2);
            default:
                throw new SocketStorageException(e, 0);
        }
    }

    /**
     * Tries an anonymous login first and falls back to guest if that throws. A guest failure goes
     * up to connectToServer's catch.
     */
    private void tryAuthenticateAnonymous() {
        try {
            session = connection.authenticate(AuthenticationContext.anonymous());
        } catch (Exception e) {
            session = connection.authenticate(AuthenticationContext.guest());
        }
    }

    /**
     * Does no network work, so connectToServer has to run before any file operation.
     */
    public SmbConnection(SmbClientSetting smbClientSetting) {
        super(smbClientSetting);
        this.workingDirectory = "/";
        this.shareFolders = new HashSet<>();
        this.streams = new ArrayList<>();
    }

    @Override
    public void connectToServer(Context context) throws SocketStorageException {
        try {
            // Multi-protocol negotiate lets the client offer more than one SMB dialect when it
            // connects.
            SmbConfig config = SmbConfig.builder().withMultiProtocolNegotiate(true).build();
            smbClient = new SMBClient(config);
            connection = smbClient.connect(clientSetting.getHost(), clientSetting.getPort());

            if (clientSetting.isAnonymous()) {
                tryAuthenticateAnonymous();
            } else {
                // The domain is passed as an empty string, so only the username and password
                // identify the account.
                AuthenticationContext authenticationContext =
                        new AuthenticationContext(
                                clientSetting.getUsername(),
                                clientSetting.getPassword().toCharArray(),
                                "");
                session = connection.authenticate(authenticationContext);
            }
        } catch (Exception e) {
            // Any half-opened client or connection is released before the error is mapped and
            // thrown.
            disconnect();
            throwSocketStorageException(e);
        }
    }

    @Override
    public List<SocketRawFile> getFiles(String path) throws SocketStorageException {
        return getFiles(path, false);
    }

    @Override
    public List<SocketRawFile> getFiles(String path, boolean firstDirectory) throws SocketStorageException {
        // At the root with no configured share, the share list is returned without touching
        // diskShare. With a configured share, that share is connected and its root is listed
        // below.
        if ("/".equals(path)) {
            if (TextUtils.isEmpty(clientSetting.getShareName())) {
                return getRootFolders();
            } else {
                // This runs outside the try block, so an exception here reaches the caller without
                // being mapped to a code.
                diskShare = (DiskShare) session.connectShare(clientSetting.getShareName());
            }
        }

        connectShareIfNeeded(path);
        String internalPath = getShareInternalPath(path);

        List<SocketRawFile> socketFiles = new ArrayList<>();
        try {
            List<FileIdBothDirectoryInformation> files = diskShare.list(internalPath);

            for (FileIdBothDirectoryInformation file : files) {
                long fileAttributes = file.getFileAttributes();

                boolean isDirectory = EnumWithValue.EnumUtils.isSet(fileAttributes, FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
                // When firstDirectory is true, only directories are returned.
                if (firstDirectory && !isDirectory) {
                    continue;
                }

                String filename = file.getFileName();
                if (filename.endsWith("/")) {
                    filename = filename.substring(0, filename.length() - 1);
                }

                // Entries with the hidden attribute, and names starting with "." (which includes
                // "." and ".."), are left out.
                if (!EnumWithValue.EnumUtils.isSet(fileAttributes, FileAttributes.FILE_ATTRIBUTE_HIDDEN) && !filename.startsWith(".")) {
                    SocketRawFile socketRawFile = new SocketRawFile();
                    socketRawFile.setSocketClientId(this.clientSetting.getId());
                    String filepath = getFilePath(path, filename);
                    socketRawFile.setFilepath(filepath);
                    socketRawFile.setIsDirectory(isDirectory);
                    // The entry's change time is what gets reported as the modified timestamp.
                    socketRawFile.setModifiedTimestamp(file.getChangeTime().toEpochMillis());
                    socketRawFile.setDirectory(path);
                    socketRawFile.setObjectName(filename);
                    socketRawFile.setObjectSize(file.getEndOfFile());

                    socketFiles.add(socketRawFile);
                }
            }
        } catch (Exception e) {
            throwSocketStorageException(e);
        }

        return socketFiles;
    }

    @Override
    public void deleteFile(String filepath) throws SocketStorageException {
        try {
            // Without a configured share the root holds only shares, so delete is refused there
            // with code 4. Otherwise it acts on the currently connected share without switching.
            if ("/".equals(workingDirectory) && TextUtils.isEmpty(clientSetting.getShareName())) {
                throw new SocketStorageException(4);
            }

            String newFilepath = getShareInternalPath(filepath);
            // Unlike downloadFile, this does not call connectShareIfNeeded, so the path is
            // resolved against whichever share is currently connected.
            diskShare.rm(newFilepath);
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
    }

    @Override
    public void removeDirectory(String directory) throws SocketStorageException {
        try {
            // Same root guard as deleteFile: refused with code 4 when no share is configured.
            if ("/".equals(workingDirectory) && TextUtils.isEmpty(clientSetting.getShareName())) {
                throw new SocketStorageException(4);
            }

            String newFilepath = getShareInternalPath(directory);
            // The true flag makes the removal recursive, so the directory's contents are deleted
            // with it.
            diskShare.rmdir(newFilepath, true);
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
    }

    @Override
    public void downloadFile(String downloadPath, OutputStream fileOutputStream) throws SocketStorageException {
        // Runs outside the try block, so the share switch happens before any error mapping.
        connectShareIfNeeded(downloadPath);
        String path = getShareInternalPath(downloadPath);

        // FILE_OPEN requires the file to exist already. Access is read-only, and other clients may
        // still read the file while it is open.
        try (com.hierynomus.smbj.share.File file = diskShare.openFile(path, Collections.singleton(AccessMask.GENERIC_READ), null, Collections.singleton(SMB2ShareAccess.FILE_SHARE_READ), SMB2CreateDisposition.FILE_OPEN,
                Collections.singleton(SMB2CreateOptions.FILE_OPEN_NO_RECALL))) {

            try (InputStream inputStream = file.getInputStream()) {
                // Registering the stream lets cancelJob close it, after which the blocked read
                // throws and the catch below maps the error.
                this.streams.add(inputStream);
                int nRead;
                byte[] buf = new byte[BUFFER_SIZE];
                // The total size comes from the server before the loop starts, so progress can be
                // reported as a fraction.
                long fileSize  = file.getFileInformation().getStandardInformation().getEndOfFile();
                int totalRead = 0;
                while ((nRead = inputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, nRead);
                    totalRead += nRead;
                    // The listener is optional. After each read it gets the running byte count and
                    // the total, and each step can be up to BUFFER_SIZE bytes.
                    if (this.upDownloadProgressListener != null) {
                        this.upDownloadProgressListener.onProgressChanged(totalRead, fileSize);
                    }
                }
            }
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
    }

    @Override
    public InputStream getInputStream(String filepath) throws SocketStorageException {
        try {
            connectShareIfNeeded(filepath);
            String path = getShareInternalPath(filepath);

            // The caller owns the returned stream and must close it. The stream is not added to
            // streams, so cancelJob does not close it.
            return diskShare.openFile(
                    path,
                    Collections.singleton(AccessMask.GENERIC_READ),
                    null,
                    Collections.singleton(SMB2ShareAccess.FILE_SHARE_READ),
                    SMB2CreateDisposition.FILE_OPEN,
                    Collections.singleton(SMB2CreateOptions.FILE_OPEN_NO_RECALL))
                    .getInputStream();
        } catch (Exception e) {
            throwSocketStorageException(e);
        }

        // Reached only in the compiler's view, because throwSocketStorageException always throws.
        throw new SocketStorageException(0);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public String uploadFile(InputStream fileInputStream, String filename, String path, long fileSize) throws SocketStorageException {
        // The final name is settled before the path is built, so the name returned at the end
        // matches the file that was written.
        filename = makeFilenameWithAutoRename(path, filename);

        String filepath = getFilePath(path, filename);
        connectShareIfNeeded(filepath);
        String newFilepath = getShareInternalPath(filepath);

        // FILE_CREATE fails if the file already exists, and write-through asks the server to
        // commit writes rather than cache them.
        try (File file = diskShare.openFile(newFilepath, Collections.singleton(AccessMask.GENERIC_WRITE), null, Collections.singleton(SMB2ShareAccess.FILE_SHARE_WRITE), SMB2CreateDisposition.FILE_CREATE,
                Collections.singleton(SMB2CreateOptions.FILE_WRITE_THROUGH))) {
            try (OutputStream outputStream = file.getOutputStream()) {
                this.streams.add(outputStream);
                int nRead;
                byte[] buf = new byte[BUFFER_SIZE];
                int totalRead = 0;
                while ((nRead = fileInputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, nRead);
                    totalRead += nRead;
                    if (this.upDownloadProgressListener != null) {
                        // Progress uses the fileSize the caller passed in, not a size read from
                        // the stream.
                        this.upDownloadProgressListener.onProgressChanged(totalRead, fileSize);
                    }
                }
                outputStream.flush();
            }
        } catch (Exception e) {
            throwSocketStorageException(e);
            // Unreachable in practice, because the helper always throws.
            return null;
        }

        return filename;
    }

    @Override
    public Pair<String, String> makeDirectory(String directory) throws SocketStorageException {
        try {
            // makeDirectory builds its path from workingDirectory, not from a share-qualified
            // path, and refuses the root when no share is configured.
            if ("/".equals(workingDirectory) && TextUtils.isEmpty(clientSetting.getShareName())) {
                throw new SocketStorageException(4);
            }

            String filepath = getFilePath(workingDirectory, directory);
            String newFilepath = getShareInternalPath(filepath);
            // An existing folder raises code 3, and the catch below rethrows it unchanged.
            if (diskShare.folderExists(newFilepath)) {
                throw new SocketStorageException(3);
            }

            diskShare.mkdir(newFilepath);
            // On success, returns the requested name paired with the client id.
            return new Pair<>(directory, this.clientSetting.getId());
        } catch (Exception e) {
            throwSocketStorageException(e);
        }

        return new Pair<>("", this.clientSetting.getId());
    }

    @Override
    public boolean exists(String filepath) {
        // Does not switch shares, so the check runs against the currently connected share. Any
        // failure, including a null share, returns false.
        filepath = getShareInternalPath(filepath);
        try {
            return diskShare.fileExists(filepath);
        } catch (Exception e) {
            // do nothing
        }
        return false;
    }

    @Override
    public void rename(String filepathFrom, String filepathTo) throws SocketStorageException {
        // The target is checked on the current share, before the switch to the source's share, and
        // an existing target fails with code 3.
        if (exists(filepathTo)) {
            throw new SocketStorageException(3);
        }

        connectShareIfNeeded(filepathFrom);
        filepathTo = getShareInternalPath(filepathTo);

        // DELETE access is requested together with write access so that the open handle can be
        // renamed.
        try (DiskEntry diskEntry = diskShare.open(
                getShareInternalPath(filepathFrom),
                EnumSet.of(AccessMask.DELETE, AccessMask.GENERIC_WRITE),
                null,
                Collections.singleton(SMB2ShareAccess.FILE_SHARE_WRITE),
                SMB2CreateDisposition.FILE_OPEN,
                Collections.singleton(SMB2CreateOptions.FILE_OPEN_NO_RECALL))) {
            // smbj expects backslash separators, so "/a/b.txt" becomes "\a\b.txt". The false flag
            // means an existing entry is not replaced.
            diskEntry.rename(filepathTo.replace('/', '\\'), false);
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
    }

    @Override
    public void changeWorkingDirectory(String directory) {
        this.workingDirectory = directory;
    }

    @Override
    public boolean isConnected() {
        // Checks only the transport connection, not the session or the share.
        return connection != null && connection.isConnected();
    }

    @Override
    public void disconnect() {
        // Closes the share, the session, the connection and the client in that order. The first
        // exception stops any remaining closes and is swallowed.
        try {
            if (this.diskShare != null && this.diskShare.isConnected()) {
                this.diskShare.close();
            }

            if (this.session != null) {
                this.session.close();
            }

            if (this.connection != null && this.connection.isConnected()) {
                this.connection.close();
            }

            if (this.smbClient != null) {
                this.smbClient.close();
            }
        } catch (Exception e) {
            // do nothing
        }

        // Only the connection is cleared, which is enough to make isConnected return false. The
        // other fields keep their references.
        this.connection = null;
    }

    @Override
    public void cancelJob() {
        // Each registered stream is passed to Util.closeQuietly, and the list is emptied so later jobs start
        // clean.
        if (this.streams != null && !this.streams.isEmpty()) {
            for (Closeable closeable : this.streams) {
                Util.closeQuietly(closeable);
            }
            this.streams.clear();
        }
    }

    @Override
    public void moveFile(String from, String targetDirectory) throws SocketStorageException {
        // "/docs/a/b.txt" gives "b.txt", which is then joined to the target directory, and the
        // move becomes a rename.
        String fileName = from.substring(from.lastIndexOf('/') + 1);
        String filepath = getFilePath(targetDirectory, fileName);
        rename(from, filepath);
    }

    @Override
    public void moveDirectory(String from, String targetDirectory) throws SocketStorageException {
        // Works the same way, because rename applies to directories as well as files.
        moveFile(from, targetDirectory);
    }

    @Override
    public void copyFile(String from, String targetDirectory) throws SocketStorageException {
        // The target share is selected first, so diskShare is the share that gets written to.
        connectShareIfNeeded(targetDirectory);

        String toFilename = getFilenameFromPath(from);
        toFilename = makeFilenameWithAutoRename(targetDirectory, toFilename);

        String toFilepath = getFilePath(targetDirectory, toFilename);
        toFilepath = getShareInternalPath(toFilepath);

        try {
            // The source is read through a separate connection while this one writes.
            SmbConnection toFileSmbConnection = new SmbConnection(clientSetting);
            // A null Context is passed, because connectToServer here never reads it.
            toFileSmbConnection.connectToServer(null);

            // The second connection's getInputStream selects the source share on its own
            // connection, leaving this one's diskShare on the target.
            try (InputStream inputStream = toFileSmbConnection.getInputStream(from);
                 File file = diskShare.openFile(toFilepath, Collections.singleton(AccessMask.GENERIC_WRITE), null, Collections.singleton(SMB2ShareAccess.FILE_SHARE_WRITE), SMB2CreateDisposition.FILE_CREATE,
                         Collections.singleton(SMB2CreateOptions.FILE_WRITE_THROUGH));
                 OutputStream outputStream = file.getOutputStream()) {
                // Only the output stream is registered, so cancelJob stops the copy on the writing
                // side.
                this.streams.add(outputStream);
                int nRead;
                byte[] buf = new byte[BUFFER_SIZE];
                while ((nRead = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, nRead);
                }
                outputStream.flush();
            } catch (Exception e) {
                // This throws a SocketStorageException, which the outer catch passes on unchanged.
                throwSocketStorageException(e);
            } finally {
                // Runs on both success and failure, so the extra connection is always closed.
                toFileSmbConnection.disconnect();
            }
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
    }

    @Override
    public void copyDirectory(String from, String targetDirectory) throws SocketStorageException {
        connectShareIfNeeded(targetDirectory);

        String toFilename = getFilenameFromPath(from);
        String toFilepath = getFilePath(targetDirectory, toFilename);

        String oldWorkingDirectory = this.workingDirectory;
        // makeDirectory builds its path from workingDirectory, so the target is set here and
        // restored right after the folder is created.
        changeWorkingDirectory(targetDirectory);
        // If the folder already exists, code 3 ends the whole copy.
        makeDirectory(toFilename);
        changeWorkingDirectory(oldWorkingDirectory);

        // The copy is depth-first. The folder is listed here rather than with getFiles, which
        // leaves out hidden entries; only "." and ".." are skipped.
        connectShareIfNeeded(from);
        List<FileIdBothDirectoryInformation> files = new ArrayList<>();
        try {
            // The list is fetched once, so the share switches made by the recursive calls below do
            // not affect the loop.
            files = diskShare.list(getShareInternalPath(from));
        } catch (Exception e) {
            throwSocketStorageException(e);
        }
        for (FileIdBothDirectoryInformation file : files) {
            String filename = file.getFileName();
            if (filename.equals(".") || filename.equals("..")) {
                continue;
            }
            if (EnumWithValue.EnumUtils.isSet(file.getFileAttributes(), FileAttributes.FILE_ATTRIBUTE_DIRECTORY)) {
                // Each subfolder is copied into the folder just created, with the same steps
                // repeated one level down.
                copyDirectory(getFilePath(from, filename), toFilepath);
            } else {
                copyFile(getFilePath(from, filename), toFilepath);
            }
        }
    }
}
