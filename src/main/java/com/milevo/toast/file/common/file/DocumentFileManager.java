/*
 * Creates, moves and renames files and folders. It prefers DocumentsContract calls when
 * FileUriResolver yields a document uri and SAF is supported, and otherwise falls back to
 * java.io.File and PathUtils. Existence checks go through DocumentFileHelper, and uris for new or
 * existing files come from FileUriResolver. Most operations catch Throwable and report failure as
 * false or null instead of throwing. move chains several of these steps: an optional in-place
 * rename to a free name, then either a provider move or a copy followed by a delete.
 */
package com.milevo.toast.file.common.file;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.common.util.VersionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.io.IOException;

public class DocumentFileManager {


    // Appends up to five underscores until the name is free in the folder.
    private static String makeUniqueName(Context context, File fileFolder, String szName) {

        // The base and extension are split at the last dot. After the fifth underscore the name is
        // returned even if it still exists; if "a.txt" is taken and "a_.txt" is free, the result
        // is "a_.txt".
        int lastDotIndex = szName.lastIndexOf(".");
        boolean bDot = lastDotIndex != -1;
        String szExt = PathUtils.getExtension(szName);
        String szNewFileName = bDot ? szName.substring(0, lastDotIndex) : szName;
        StringBuilder uniqueNameBuilder = new StringBuilder(szNewFileName);
        int len = 0;
        while (len < 5 && DocumentFileHelper.exists(context,PathUtils.joinPath(fileFolder.getAbsolutePath(), uniqueNameBuilder.toString() + (bDot ? "." + szExt : "")))) {
            ++len;
            uniqueNameBuilder.append("_");
        }
        if(bDot) {
            uniqueNameBuilder.append(".").append(szExt);
        }
        return uniqueNameBuilder.toString();
    }



    public static Bitmap getThumbnail(Context context,String thumbnailFile) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = FileUriResolver.getDocumentUri(context,thumbnailFile);
            // 300 by 300 is a size hint for the provider; a missing uri or any provider error
            // returns null.
            return DocumentsContract.getDocumentThumbnail(contentResolver, uri, new Point(300, 300), null);
        } catch (Throwable ignored) {
        }
        return null;
    }
    public static boolean existsAsDocument(Context context,File file) {
        // Returns false without SAF support; an exists call that throws is treated as absent.
        if(!VersionUtils.isSafSupported())
            return false;
        DocumentFile fileDoc  = DocumentFile.fromSingleUri(context, FileUriResolver.getContentUri(context,file));
        boolean bExist = false;
        if(fileDoc != null) {
            try {
                bExist = fileDoc.exists();
            } catch (Throwable ignored) {
            }
        }
        return bExist;
    }



    @SuppressLint("NewApi")
    @Nullable
    public static Uri makeFile(Context context, File directory, String fileName) {
        Uri newFileUri = null;
        try {
            Uri documentUri = FileUriResolver.getContentUri(context,directory);
            // Creation goes through the provider only for a document uri. The MIME type comes from
            // the file name and defaults to application/octet-stream.
            if (VersionUtils.isSafSupported() && documentUri != null && DocumentsContract.isDocumentUri(context, documentUri)) {
                String mimeType = PathUtils.getMimeType(fileName, "application/octet-stream");
                newFileUri = DocumentsContract.createDocument(context.getContentResolver(), documentUri, mimeType, fileName);
            }
            else  {
                File jFile = new File(directory, fileName);
                // The createNewFile result is not checked, so a file that already exists still
                // yields its uri.
                jFile.createNewFile();
                newFileUri =  FileUriResolver.getFileUri(context,jFile.getAbsolutePath());
            }

        } catch (Throwable e) {
            // Errors are logged and a null uri is returned.
            BaseLog.d("makeFile: " + e);
        }
        return newFileUri;
    }
    @Nullable
    public static Uri makeFile(Context context, String filePath, String fileName) {
        return makeFile(context,new File(filePath),fileName);
    }
    @Nullable
    public static Uri resolveFileUri(Context context,File directory, String fileName) {
        String fullPath = PathUtils.joinPath(directory.getAbsolutePath(), fileName);
        // Returns the uri of an existing file at directory/fileName, and creates the file only
        // when it is absent.
        return DocumentFileHelper.exists(context,fullPath) ? FileUriResolver.getFileUri(context,fullPath) : makeFile(context, directory, fileName);
    }

    @SuppressLint("NewApi")
    public static boolean makeFolder(Context context, String filePath, String fileName) {
        try {
            Uri documentUri = FileUriResolver.getDocumentUri(context,filePath);
            // The directory MIME type makes the provider create a folder. Non-document paths use
            // PathUtils.createDirectory, and success is judged by whether the directory exists.
            if (documentUri != null && DocumentsContract.isDocumentUri(context, documentUri) && VersionUtils.isSafSupported()) {
                return DocumentsContract.createDocument(context.getContentResolver(), documentUri, "vnd.android.document/directory", fileName) != null;
            }
            File directory = PathUtils.createDirectory(new File(filePath),fileName);
            return  directory.exists();

        } catch (Throwable e) {
            BaseLog.d("makeFolder: " + e);
        }
        return false;
    }
    public static boolean makeFolders(Context context,String filePath,String folders) {
        try {
            // Each "/"-separated segment is created under the previous one when missing, so "a/b"
            // under p checks p/a, then p/a/b. A failed segment throws into the catch, which
            // returns false and leaves earlier segments in place.
            for (String folder : folders.split("/")) {
                if (DocumentFileHelper.exists(context,PathUtils.joinPath(filePath, folder)) || makeFolder(context, filePath, folder)) {
                    filePath = PathUtils.joinPath(filePath, folder);
                } else {
                    throw new IOException("FAIL MAKE FOLDER");
                }
            }
            return true;
        } catch (Throwable e) {
            BaseLog.d("makeFolders: " + e);
            return false;
        }
    }

    @TargetApi(26)
    public static boolean move(Context context, File srcFile, String desPath, String newFileName) {
        boolean resultValue = false;
        try {
            File destinationFolder = new File(desPath);
            File sourceFolder = new File(PathUtils.getParentPath(srcFile.getAbsolutePath()));
            Uri fileUri = FileUriResolver.getContentUri(context,srcFile);

            String fileName = newFileName;
            String sourcePath = srcFile.getAbsolutePath();
            // When the target name differs, the file is first renamed inside its source folder to
            // a name made free by makeUniqueName, and sourcePath and fileUri are updated to match.
            boolean isRename = !ObjectsCompat.equals(fileName, srcFile.getName());
            if (isRename) {
                fileName = makeUniqueName(context,sourceFolder, newFileName);
                sourcePath = PathUtils.joinPath(sourceFolder.getAbsolutePath(), fileName);
                // A document source is renamed through the provider. A local source is renamed
                // through PathUtils, and its content uri is then recomputed.
                if (DocumentsContract.isDocumentUri(context,fileUri)) {
                    fileUri = renameDocumentUri(context,fileUri, fileName, sourcePath);
                } else {
                    PathUtils.renameFile(srcFile, fileName);
                    fileUri = FileUriResolver.getContentUri(context,new File(sourcePath));
                }
            }
            Uri sourceUri = FileUriResolver.getContentUri(context,sourceFolder);
            Uri directoryUri = FileUriResolver.getContentUri(context,destinationFolder);

                // The provider move needs both the file and the destination folder as document
                // uris; sourceUri supplies the parent document that moveDocument requires.
                if (DocumentsContract.isDocumentUri(context,fileUri) && DocumentsContract.isDocumentUri(context,directoryUri)) {
                    // Moving a.txt as b.txt when b.txt already exists in the source folder renames
                    // the file to b_.txt, moves it, then renames it to b.txt under desPath.
                    Uri resultUri = DocumentsContract.moveDocument(context.getContentResolver(), fileUri, sourceUri, directoryUri);
                    // The temporary unique name is replaced by the requested one after the move.
                    if (!ObjectsCompat.equals(fileName, newFileName)) {
                        resultUri = renameDocumentUri(context,resultUri, newFileName, PathUtils.joinPath(desPath, newFileName));
                    }
                    // A null uri from the move or the follow-up rename means failure.
                    resultValue = resultUri != null;
                } else {
                    // The copy reads from the possibly renamed source path and writes under the
                    // requested name; the source is removed only after a successful copy.
                    resultValue = FileOperations.copyTree(context,sourcePath,desPath,newFileName) && DocumentFileHelper.deleteFile(context, sourcePath);
                }

        } catch (Throwable e) {
            // Any exception leaves the result false, even if an earlier in-place rename already
            // took effect.
            BaseLog.d("move> ex: " + e);
        }
        return resultValue;
    }


    @SuppressLint("NewApi")
    public static boolean rename(Context context, String filePath, String newFileName) {
        try {
            Uri documentUri = FileUriResolver.getDocumentUri(context,filePath);
            // The provider path is used only with a document uri and SAF support; otherwise
            // PathUtils renames the plain file.
            if (documentUri != null && DocumentsContract.isDocumentUri(context,documentUri) && VersionUtils.isSafSupported()) {
                return DocumentsContract.renameDocument(context.getContentResolver(), documentUri, newFileName) != null;
            }
            return PathUtils.renameFile(new File(filePath), newFileName);
        } catch (Throwable e) {
            BaseLog.d("rename: " + e);
            // After an error, success is judged by whether a file with the new name now exists in
            // the same parent folder.
            return DocumentFileHelper.exists(context, PathUtils.joinPath(PathUtils.getParentPath(filePath), newFileName));
        }
    }
    private static Uri renameDocumentUri(Context context,Uri documentUri, String newFileName, String desPath) {
        try {
            // With SAF, the provider's result is returned as is, null included. The uri is rebuilt
            // from desPath only without SAF or after an exception.
            if (VersionUtils.isSafSupported()) {
                return DocumentsContract.renameDocument(context.getContentResolver(), documentUri, newFileName);
            }
        } catch (Throwable e) {
            BaseLog.d("rename> ex: " + e);
        }
        return FileUriResolver.getDocumentUri(context,desPath);
    }


}
