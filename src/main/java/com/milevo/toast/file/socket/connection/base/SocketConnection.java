package com.milevo.toast.file.socket.connection.base;

import android.content.Context;
import android.util.Pair;

import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.UpDownloadProgressListener;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Operations of one client on a remote file server. Paths are strings with '/' separators, and
 * ROOT_PATH is the top directory.
 */
public interface SocketConnection {

    /**
     * Changes the working directory.
     *
     * @param newWorkingDirectory socket storage directory path starting with / (to root directory)
     * @throws SocketStorageException throw this exception if failed to change working directory on the server
     */
    void changeWorkingDirectory(String newWorkingDirectory) throws SocketStorageException;

    /**
     * Checks that target file or directory on path exists
     *
     * @param path to check is existed
     *
     * @return true for existing a file/folder on the path
     */
    boolean exists(String path);

    /**
     * This method will return a list of SocketRawFile specified by path.
     *
     * @param path of folder to list
     *
     * @return list of File on path
     */
    List<SocketRawFile> getFiles(String path) throws SocketStorageException;

    /**
     * This method will return a list of SocketRawFile specified by path. If param 'isSetModifiedTimestamp' is set true, this method will also try to set list of its sub-file's modifiedTimestamp.
     *
     * @param path folder to get list of files inside
     * @param isSetModifiedTimestamp to set the modified timestamp of each sub-file or not
     *
     * @return list of File in given path
     * @throws SocketStorageException If there is any error on accessing the remote storage
     */
    List<SocketRawFile> getFiles(String path, boolean isSetModifiedTimestamp) throws SocketStorageException;

    /**
     * This method will connect to server.
     *
     * @param context client context
     * @throws SocketStorageException If there is any error on accessing the remote storage
     */
    void connectToServer(Context context) throws SocketStorageException;

    /**
     * This method will initialize input stream for file
     *
     * @param filePath target file path
     *
     * @return InputStream to download file
     */
    InputStream getInputStream(String filePath) throws SocketStorageException;

    /**
     * This method will download target file path into outputStream.
     *
     * @param filePath target file path
     * @param outputStream output stream to write the file into
     * @throws SocketStorageException If there is any error on accessing the remote storage
     */
    void downloadFile(String filePath, OutputStream outputStream) throws SocketStorageException;

    /**
     * This method will upload fileInputStream into a remote storage.
     *
     * @param fileInputStream InputStream of file
     * @param currentDirectoryPath path of parent directory
     * @param filename the name of the file to be uploaded
     * @param fileSize size of uploaded file
     */
    String uploadFile(InputStream fileInputStream, String currentDirectoryPath, String filename, long fileSize) throws SocketStorageException;

    /**
     * This method makes a folder
     *
     * @param directoryPath path of the directory to make
     *
     * @return pair of strings describing the made directory
     */
    Pair<String, String> makeDirectory(String directoryPath) throws SocketStorageException;

    /**
     * Delete a file or folder at specified path.
     *
     * @param filePath specifies file path to be deleted
     * @throws SocketStorageException If there is any error on accessing the remote storage
     */
    void deleteFile(String filePath) throws SocketStorageException;

    /**
     * Removes a directory.
     *
     * @param currentDirPath directory path to remove
     * @throws SocketStorageException If there is any error on accessing the remote storage
     */
    void removeDirectory(String currentDirPath) throws SocketStorageException;

    /**
     * This method rename to new path from old path in file server.
     *
     * @param oldFilePath old path of file
     * @param newFilePath new path of file
     */
    void rename(String oldFilePath, String newFilePath) throws SocketStorageException;

    /**
     * This method will move file server from path to newPath.
     *
     * @param oldFilePath current path of file
     * @param newFilePath destination path of file
     * @throws SocketStorageException When there is an error on accessing the remote storage
     */
    void moveFile(String oldFilePath, String newFilePath) throws SocketStorageException;

    /**
     * This method will copy file server from path to newPath.
     *
     * @param oldFilePath path of the source file
     * @param newFilePath path of the copy
     * @throws SocketStorageException When there is an error on accessing the remote storage
     */
    void copyFile(String oldFilePath, String newFilePath) throws SocketStorageException;

    /**
     * Takes the source directory path first and the destination second, in the same order as
     * copyFile and moveFile.
     */
    void copyDirectory(String oldPath, String newPath) throws SocketStorageException;

    /**
     * Takes the source directory path first and the destination second. moveFile is the file-level
     * counterpart.
     */
    void moveDirectory(String oldPath, String newPath) throws SocketStorageException;

    /**
     * Takes no arguments and returns nothing, so callers get no result from it. Any failure has to
     * show up through the operation being cancelled.
     */
    void cancelJob();

    /**
     * BaseSocketConnection keeps exactly one listener in a nullable field. A new call replaces the
     * earlier listener, and null clears it.
     */
    void setUpDownloadProgressListener(UpDownloadProgressListener listener);

    /**
     * This method disconnects from the server.
     */
    void disconnect();

    /**
     * Reports the current state. connectToServer and disconnect are the calls that change it, so
     * check this before starting remote operations.
     */
    boolean isConnected();
}
