package com.milevo.toast.file.socket.connection.base;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.socket.UpDownloadProgressListener;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

/**
 * Shared path and naming helpers for socket-storage connections; T fixes which setting type a
 * subclass reads from clientSetting.
 */
public abstract class BaseSocketConnection<T extends SocketClientSetting> implements SocketConnection {

    protected static final String ROOT_PATH = "/";

    protected final T clientSetting;

    //This will be used to notify the progress when the file is being downloaded / uploaded
    @Nullable
    protected UpDownloadProgressListener upDownloadProgressListener;

    public BaseSocketConnection(T clientSetting) {
        this.clientSetting = clientSetting;
    }

    /**
     * Joins the parts in order and skips null ones; a null or empty argument list gives "".
     */
    private String concat(@Nullable String... strings) {
        if (strings == null || strings.length <= 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (@Nullable String string : strings) {
            if (string != null) {
                builder.append(string);
            }
        }
        return builder.toString();
    }

    /**
     * Names within 255 bytes in the default charset are returned unchanged. Longer names keep
     * their extension when it fits and are cut to 85 characters in total, e.g. a 300-byte name ending ".txt"
     * becomes 81 characters plus ".txt".
     */
    private String getFileNameWithinMaxLength(final String filename) {
        int extensionIndex     = filename.lastIndexOf(".");
        String extension       = (extensionIndex != -1) ? filename.substring(extensionIndex) : "";
        String filenameWithExt = filename;
        if (filename.getBytes().length > 255) {
            //keep the extension when it fits and cut the name down to 85 characters in total
            int maxLength = 85 - extension.length();
            if (maxLength < 0) {
                extension = "";
                maxLength = 85;
            }
            filenameWithExt = filename.substring(0, maxLength) + extension;
        }
        return filenameWithExt;
    }

    /**
     * Returns everything before the last '/', so "/a/b/c.txt" gives "/a/b" and "/c.txt" gives "".
     * A path with no slash is returned as is, and null or empty gives "".
     */
    protected String getDirectoryPathFromPath(final String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }

        int slashIndex = path.lastIndexOf('/');

        if (slashIndex >= 0) {
            return path.substring(0, slashIndex);
        }
        return path;
    }

    /**
     * ROOT_PATH is also the separator, so "/a" plus "x" gives "/a/x", while root plus "x" gives
     * "/x" and not "//x".
     */
    protected String getFilePath(String currentPath, String filename) {
        if (ObjectsCompat.equals(currentPath, ROOT_PATH)) {  //to avoid the absolute path becomes ROOT_PATH SLASH filename
            return concat(ROOT_PATH, filename);
        }
        return concat(currentPath, ROOT_PATH, filename);
    }

    /**
     * Returns everything after the last '/', so "/a/b/c.txt" gives "c.txt" and a trailing slash
     * gives "". A path with no slash is returned as is.
     */
    protected String getFilenameFromPath(final String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }

        int slashIndex = path.lastIndexOf('/');

        if (slashIndex >= 0) {
            return path.substring(slashIndex + 1);
        }
        return path;
    }

    /**
     * Make a filename automatically renamed. Filename uses the taken name like ccc (1), ccc (2) ...
     *
     * @param currentPath directory path in which the file is placed
     * @param filename filename to be renamed
     *
     * @return A renamed filename. If currentPath is null or the name cannot be shortened enough, this method will return null
     */
    @Nullable
    protected String makeFilenameWithAutoRename(final String currentPath, final String filename) {
        if (currentPath == null) {
            return null;
        }

        String filePath             = getFilePath(currentPath, filename);
        boolean isFilePathAvailable = !exists(filePath);

        if (isFilePathAvailable) {
            return filename;
        }

        //File already exists so change the file name
        int extensionIndex     = filename.lastIndexOf(".");
        String extension       = (extensionIndex != -1) ? filename.substring(extensionIndex) : "";
        String filenameWOExt   = (extensionIndex != -1) ? filename.substring(0, extensionIndex) : filename;
        // The first candidate is the original name, shortened if it is over 255 bytes. Numbered
        // suffixes start at (1).
        String filenameWithExt = getFileNameWithinMaxLength(filename);
        int filenameIndex = 0;

        do {
            if (filenameIndex > 0) {
                // For example, "report.txt" is tried as "report (1).txt", then "report (2).txt",
                // and so on.
                String newFilename = filenameWOExt + " " + "(" + filenameIndex + ")" + extension;
                filenameWithExt = newFilename;
            }

            // Drops five characters from the base at a time until the name fits. A result under 10
            // characters gives up and returns null.
            while (filenameWithExt.getBytes().length > 255) {  //a filenameWithExt can be more than 255 byte but filesystem allow only a filename which is within 255 byte
                filenameWOExt = filenameWOExt.substring(0, filenameWOExt.length() - 5);  //just substring file length to append extension later
                filenameWithExt = filenameWOExt + extension;

                if (filenameWithExt.length() < 10) {
                    return null;
                }
                // Resets the counter so the increment below restarts numbering at (1) with the
                // shorter base.
                filenameIndex = 0;
            }
            filenameIndex++;
        } while (exists(getFilePath(currentPath, filenameWithExt)));
        return filenameWithExt;
    }

    @Override
    public void setUpDownloadProgressListener(@Nullable UpDownloadProgressListener listener) {
        this.upDownloadProgressListener = listener;
    }
}
