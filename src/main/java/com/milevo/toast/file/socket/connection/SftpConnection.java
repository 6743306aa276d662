/*
 * Wraps a JSch SSH session and its SFTP channel to carry out the base connection's remote file
 * operations: listing, streaming, uploading, copying, moving, renaming and deleting.
 * connectToServer must run first, because it fills session, channel and sftpChannel, which every
 * other operation uses; disconnect closes them. Library failures pass through
 * throwSocketStorageException, which turns them into a SocketStorageException with a numeric code.
 * Transfers report progress to the inherited listener when one is set. File copies read through a
 * second connection while this one writes.
 */
package com.milevo.toast.file.socket.connection;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.connection.base.BaseSocketConnection;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.SftpClientSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * SFTP implementation of the socket connection, configured by an SftpClientSetting for host, port,
 * credentials and key location.
 */
public class SftpConnection extends BaseSocketConnection<SftpClientSetting> {

    private Session session;
    private Channel channel;
    private ChannelSftp sftpChannel;
    /**
     * Kept from connectToServer so copyFile can open a second connection that uses the same key
     * source.
     */
    private Context context;

    public SftpConnection(SftpClientSetting clientSetting) {
        super(clientSetting);
    }

    /**
     * Reads the whole content URI into memory. It returns null when the context or URI is missing,
     * when the resolver gives no stream, or when any read fails, so the connection then logs in
     * with the password alone.
     */
    private @Nullable
    byte[] getPrivateKey(Context context, String privateKeyUri) {
        if (context == null || TextUtils.isEmpty(privateKeyUri)) {
            return null;
        }

        try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(privateKeyUri))) {
            if (inputStream == null) {
                return null;
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int result;
            // read returns -1 at end of stream, and each pass copies up to 4096 bytes; for
            // example, a 10000-byte key is read as 4096, 4096 and then 1808.
            while ((result = inputStream.read(buffer)) > -1) {
                bytes.write(buffer, 0, result);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when no listener is set, so the JSch call runs without a monitor. Each call
     * builds a fresh monitor, so running totals never carry over between transfers.
     */
    private @Nullable
    SftpProgressMonitor getProgressMonitor() {
        if (upDownloadProgressListener == null) {
            return null;
        }

        return new SftpProgressMonitor() {

            private long totalSize = 0;
            private long bytesTransferred = 0;

            @Override
            public void init(int op, String src, String dest, long max) {
                // The listener field is checked again here because it can change after the monitor
                // was created.
                if (upDownloadProgressListener == null) {
                    return;
                }

                totalSize = max;
                upDownloadProgressListener.onProgressChanged(0, max);
            }

            @Override
            public boolean count(long count) {
                if (upDownloadProgressListener == null) {
                    // Returning false from count asks JSch to stop the transfer.
                    return false;
                }

                // Chunk sizes add up across calls; for example, two chunks of 32768 against a max
                // of 100000 report 65536 of 100000.
                bytesTransferred += count;
                upDownloadProgressListener.onProgressChanged(bytesTransferred, totalSize);
                return true;
            }

            @Override
            public void end() {

            }
        };
    }

    /**
     * Always ends by throwing. The language can't see this, so callers still follow it with a
     * fallback return or throw.
     */
    private void throwSocketStorageException(Exception exception, boolean isDoing) throws SocketStorageException {

        if (exception instanceof SocketStorageException) {
            throw (SocketStorageException) exception;
        }

        if (!(exception instanceof SftpException)) {
            throw new SocketStorageException(exception, 0);
        }

        SftpException sftpException = (SftpException) exception;

        // isDoing picks the fallback code, 7 when true and 9 when false. Write-side operations
        // such as delete, rename and upload pass true, while reads and navigation pass false.
        int defaultErrorCode = isDoing ? 7 : 9;
        // Permission errors map to code 4 and no-connection or lost-connection errors map to code
        // 2; any other id gets the fallback.
        switch (sftpException.id) {
            case ChannelSftp.SSH_FX_PERMISSION_DENIED:
                throw new SocketStorageException(exception, 4);
            case ChannelSftp.SSH_FX_NO_CONNECTION:
            case ChannelSftp.SSH_FX_CONNECTION_LOST:
                throw new SocketStorageException(exception, 2);
            default:
                throw new SocketStorageException(exception, defaultErrorCode);
        }
    }

    @Override
    public void cancelJob() {
        // NOP
    }

    @Override
    public void changeWorkingDirectory(String path) throws SocketStorageException {
        try {
            // Moves the channel's working directory, which makeDirectory later reads through pwd.
            sftpChannel.cd(path);
        } catch (Exception e) {
            throwSocketStorageException(e, false);
        }
    }

    @Override
    public void connectToServer(Context context) throws SocketStorageException {
        this.context = context;
        try {
            JSch jsch = new JSch();
            byte[] privateKey = getPrivateKey(context, clientSetting.getPrivateKeyUri());
            if (privateKey != null) {
                // Registers the key bytes under the host name as the identity name, with no public
                // key and no passphrase.
                jsch.addIdentity(clientSetting.getHost(), privateKey, null, null);
            }

            session = jsch.getSession(clientSetting.getUsername(), clientSetting.getHost(), clientSetting.getPort());
            session.setConfig("StrictHostKeyChecking", "no");
            session.setPassword(clientSetting.getPassword());
            // The session must be connected before the "sftp" channel can be opened and connected
            // on it.
            session.connect();
            channel = session.openChannel("sftp");
            channel.connect();
            sftpChannel = (ChannelSftp) channel;

        } catch (Exception e) {
            // Closes whatever part of the connection was opened before the error is mapped and
            // thrown.
            disconnect();
            throwSocketStorageException(e, false);
        }
    }

    @Override
    public void copyDirectory(String sourcePath, String targetDirectory) throws SocketStorageException {
        String filename = super.getFilenameFromPath(sourcePath);
        // The new top-level name is chosen against targetDirectory, so an existing folder of the
        // same name is not merged into.
        filename = makeFilenameWithAutoRename(targetDirectory, filename);
        targetDirectory = super.getFilePath(targetDirectory, filename);
        makeDirectory(targetDirectory);
        // Listed here rather than with getFiles, which leaves out hidden entries; only "." and
        // ".." are skipped.
        Vector<ChannelSftp.LsEntry> entries = new Vector<>();
        try {
            entries = sftpChannel.ls(sourcePath);
        } catch (Exception e) {
            throwSocketStorageException(e, false);
        }
        // Subdirectories recurse with the new directory as their target, and files go through
        // copyFile, so the tree is rebuilt level by level.
        for (ChannelSftp.LsEntry entry : entries) {
            String name = entry.getFilename();
            if (name.equals(".") || name.equals("..")) {
                continue;
            }
            String filepath = super.getFilePath(sourcePath, name);
            if (entry.getAttrs().isDir()) {
                copyDirectory(filepath, targetDirectory);
            } else {
                copyFile(filepath, targetDirectory);
            }
        }
    }

    @Override
    public void copyFile(String sourcePath, String targetDirectory) throws SocketStorageException {
        try {
            String originalPath = sourcePath;
            String filename = super.getFilenameFromPath(originalPath);
            filename = makeFilenameWithAutoRename(targetDirectory, filename);
            targetDirectory = super.getFilePath(targetDirectory, filename);
            // The source is read over a separate connection while this channel writes, so reading
            // and writing each have their own channel.
            SftpConnection sftpConnection = new SftpConnection(clientSetting);
            sftpConnection.connectToServer(context);
            InputStream urlInputStream = sftpConnection.getInputStream(originalPath);
            sftpChannel.put(urlInputStream, targetDirectory);
            // Closed only after put has consumed the whole stream.
            urlInputStream.close();
            sftpConnection.disconnect();
        } catch (Exception e) {
            throwSocketStorageException(e, true);
        }
    }

    @Override
    public void deleteFile(String path) throws SocketStorageException {
        try {
            sftpChannel.rm(path);
        } catch (Exception e) {
            throwSocketStorageException(e, true);
        }
    }

    @Override
    public void disconnect() {
        try {
            // Closes the channel first and then the session; any error during teardown is ignored.
            if (sftpChannel != null && sftpChannel.isConnected()) {
                sftpChannel.disconnect();
            }
            if (channel != null && channel.isConnected()) {
                channel.disconnect();
            }
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
        } catch (Exception ignore) {
        }
        // Only sftpChannel is cleared, which is enough for isConnected to report false.
        sftpChannel = null;
    }

    @Override
    public void downloadFile(String path, OutputStream outputStream) throws SocketStorageException {
        try {
            // Writes into the caller's stream, which the caller still owns and must close.
            sftpChannel.get(path, outputStream, getProgressMonitor());
        } catch (Exception e) {
            throwSocketStorageException(e, false);
        }
    }

    @Override
    public boolean exists(String path) {
        try {
            // lstat checks the path itself and does not follow a symbolic link.
            sftpChannel.lstat(path);
        } catch (SftpException e) {
            // Only id 2 counts as absent. Any other SftpException, such as a permission error, is
            // treated as meaning the path exists.
            if (e.id == 2) {
                return false;
            }

            return true;
        }

        return true;

    }

    @Override
    public List<SocketRawFile> getFiles(String path) throws SocketStorageException {
        // Delegates with onlyDirectories set to false, so both files and directories are listed.
        return getFiles(path, false);
    }

    @Override
    public InputStream getInputStream(String path) throws SocketStorageException {
        try {
            return sftpChannel.get(path);
        } catch (Exception e) {
            throwSocketStorageException(e, false);
        }
        throw new SocketStorageException(0);
    }

    @Override
    public boolean isConnected() {
        // Relies on disconnect clearing sftpChannel, and also catches a channel that dropped on
        // its own.
        return sftpChannel != null && sftpChannel.isConnected();
    }

    @Override
    public Pair<String, String> makeDirectory(String name) throws SocketStorageException {
        try {
            // The name is resolved and created relative to the channel's current working
            // directory, not to a directory passed in.
            String currentDir = sftpChannel.pwd();
            String filename = makeFilenameWithAutoRename(currentDir, name);
            sftpChannel.mkdir(filename);
            // Returns the name actually created, which may differ from the requested one, paired
            // with the client id.
            return new Pair<>(filename, clientSetting.getId());
        } catch (Exception e) {
            throwSocketStorageException(e, true);
        }

        return new Pair<>("", clientSetting.getId());
    }

    @Override
    public void moveDirectory(String sourcePath, String targetDirectory) throws SocketStorageException {
        // 파일과 폴더 이동 방법은 같음
        moveFile(sourcePath, targetDirectory);
    }

    @Override
    public void moveFile(String sourcePath, String targetDirectory) throws SocketStorageException {
        // For example, moving /a/x.txt into /b targets /b plus x.txt, or plus the renamed form
        // when x.txt already exists there.
        String renamedFilepath = super.getFilePath(targetDirectory, makeFilenameWithAutoRename(targetDirectory, getFilenameFromPath(sourcePath)));
        rename(sourcePath, renamedFilepath);
    }

    @Override
    public void removeDirectory(String path) throws SocketStorageException {
        try {
            sftpChannel.rmdir(path);
        } catch (Exception e) {
            throwSocketStorageException(e, true);
        }
    }

    @Override
    public void rename(String oldFilepath, String newFilepath) throws SocketStorageException {
        // Checked before renaming, so an existing target fails with code 3 instead of reaching the
        // server.
        if (exists(newFilepath)) {
            throw new SocketStorageException(3);
        }
        try {
            sftpChannel.rename(oldFilepath, newFilepath);
        } catch (Exception e) {
            throwSocketStorageException(e, true);
        }
    }

    @Override
    public String uploadFile(InputStream inputStream, String filename, String targetDirectory, long fileSize) throws SocketStorageException {
        try {
            // targetPath is a bare name, so the cd that follows makes put write it inside
            // targetDirectory. The working directory is left at targetDirectory afterwards.
            String targetPath = makeFilenameWithAutoRename(targetDirectory, filename);
            sftpChannel.cd(targetDirectory);
            sftpChannel.put(inputStream, targetPath, getProgressMonitor());
            return targetPath;
        } catch (Exception e) {
            throwSocketStorageException(e, true);
        }

        return "";
    }

    @Override
    public List<SocketRawFile> getFiles(String directory, boolean onlyDirectories) throws SocketStorageException {
        List<SocketRawFile> files = new ArrayList<>();
        Vector lsVector = new Vector();
        try {
            lsVector = sftpChannel.ls(directory);
        } catch (Exception exception) {
            throwSocketStorageException(exception, false);
        }

        for (Object object : lsVector) {
            if (object instanceof ChannelSftp.LsEntry) {
                ChannelSftp.LsEntry lsEntry = ((ChannelSftp.LsEntry) object);
                String longName = lsEntry.getLongname();
                // Directory status comes from the first character of the long listing; for
                // example, "drwxr-xr-x ..." counts as a directory.
                boolean isDirectory = longName.startsWith("d");
                if (onlyDirectories && !isDirectory) {
                    continue;
                }

                SftpATTRS fileInfo = lsEntry.getAttrs();
                String filename = lsEntry.getFilename();

                // Skips every dot-prefixed name, which covers "." and ".." as well as hidden
                // entries.
                if (filename.startsWith(".")) {
                    continue;
                }

                SocketRawFile file = new SocketRawFile();
                file.setSocketClientId(clientSetting.getId());
                file.setObjectName(filename);
                file.setObjectSize(fileInfo.getSize());
                // The server reports mtime in seconds, which is converted to milliseconds; for
                // example, 60 becomes 60000.
                file.setModifiedTimestamp(fileInfo.getMTime() * 1000L);
                // The full path is built from the listed directory and the entry name, while
                // setDirectory keeps the parent path.
                file.setFilepath(super.getFilePath(directory, filename));
                file.setDirectory(directory);
                file.setIsDirectory(isDirectory);
                files.add(file);
            }
        }
        return files;
    }
}
