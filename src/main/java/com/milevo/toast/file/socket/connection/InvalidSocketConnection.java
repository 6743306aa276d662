/*
 * A do-nothing SocketConnection: every operation returns immediately without throwing, and every
 * query returns false or null. Callers can keep a connection object when no real backend is
 * available.
 */
package com.milevo.toast.file.socket.connection;

import android.content.Context;
import android.util.Pair;

import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.UpDownloadProgressListener;
import com.milevo.toast.file.socket.connection.base.SocketConnection;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class InvalidSocketConnection implements SocketConnection {
    @Override
    public void cancelJob() {

    }

    @Override
    public void changeWorkingDirectory(final String remote) {

    }

    @Override
    public void connectToServer(final Context context) {

    }

    @Override
    public void copyDirectory(final String remoteOrigin, final String remoteTarget) throws SocketStorageException {

    }

    @Override
    public void copyFile(final String remoteOrigin, final String remoteTarget) throws SocketStorageException {

    }

    @Override
    public void deleteFile(final String pathname) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void downloadFile(final String filepath, final OutputStream outputStream) {

    }

    /**
     * Reports every path as missing and, in isConnected, the link as down.
     */
    @Override
    public boolean exists(final String path) {
        return false;
    }

    @Override
    public List<SocketRawFile> getFiles(final String remoteFolder) {
        // Null rather than an empty list, so callers that iterate the result must check for null
        // first; the two-argument overload behaves the same.
        return null;
    }

    @Override
    public InputStream getInputStream(final String path) throws SocketStorageException {
        // Null here means no stream, not an empty one.
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public Pair<String, String> makeDirectory(final String directoryName) {
        return null;
    }

    @Override
    public void moveDirectory(final String remoteOrigin, final String remoteTarget) throws SocketStorageException {

    }

    @Override
    public void moveFile(final String remoteOrigin, final String remoteTarget) throws SocketStorageException {

    }

    @Override
    public void removeDirectory(final String pathname) {

    }

    @Override
    public void rename(final String oldPathname, final String newPathname) throws SocketStorageException {

    }

    @Override
    public void setUpDownloadProgressListener(final UpDownloadProgressListener upDownloadProgressListener) {

    }

    @Override
    public String uploadFile(final InputStream inputStream, final String remoteFilename, final String remotePath, final long flength) {
        // No upload happens, so no filename is returned.
        return null;
    }

    @Override
    public List<SocketRawFile> getFiles(String remoteFolder, boolean onlyFolder) throws SocketStorageException {
        return null;
    }
}
