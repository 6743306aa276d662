/*
 * Static helpers that read, delete, list and name files, whether they sit in the app's own storage
 * or on volumes reached through the Storage Access Framework. Each path-based method first asks
 * PathUtils.isAppPath and uses java.io.File directly for app paths. Other paths go through
 * getDocumentFile, which asks FileUriResolver for a document uri and falls back to a plain file
 * wrapper when none exists. Listing chooses between a local directory scan and a content-provider
 * query by the same kind of uri check. String overloads turn a null path into false, -1 or an
 * empty list before delegating.
 */
package com.milevo.toast.file.common.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.common.util.VersionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentFileHelper {
    /**
     * Returns true when the delete succeeds or the target is already gone, so deleting a missing
     * file counts as success. A null file skips the direct branch and is wrapped as an empty path
     * by getDocumentFile.
     */
    public static boolean deleteFile(Context context, File file) {
        if(file != null && PathUtils.isAppPath(context,file.getAbsolutePath())) {
            return file.delete() || !file.exists();
        }
        DocumentFile documentFile = getDocumentFile(context,file);


        return documentFile.delete() || !documentFile.exists();
    }
    public static boolean deleteFile(Context context, String jFilePath) {
        return jFilePath != null && deleteFile(context,new File(jFilePath));
    }



    /**
     * A null uri gives a null document, so in that case only the PathUtils access check can make
     * the result true.
     */
    public static boolean existsUri(Context context, Uri uri) {
        DocumentFile docPath = getSingleDocumentFile(context,uri);
        return PathUtils.hasUriAccess(context,uri) || docPath != null && docPath.exists();
    }

    public static boolean exists(Context context,String jFilePath) {
          return jFilePath != null && exists(context,new File(jFilePath));
    }

    /**
     * Non-app paths are checked through getDocumentFile, which falls back to a plain file wrapper,
     * so a file reachable either way counts as existing.
     */
    public static boolean exists(Context context,File file) {
        if(file != null && PathUtils.isAppPath(context,file.getAbsolutePath())) {
            return file.exists();
        }
        return getDocumentFile(context,file).exists();
    }
    @Nullable
    public static DocumentFile getSingleDocumentFile(Context context, Uri uri) {
        return uri != null ? DocumentFile.fromSingleUri(context, uri) : null;
    }


    // Prefers the SAF document when it exists, otherwise wraps the plain file.
    @NonNull
    public static DocumentFile getDocumentFile(Context context, File file) {
        // A null file becomes an empty path, so the method never returns null.
        if (file == null) {
            file = new File("");
        }
        DocumentFile documentFile = resolveDocumentFile(context,file);
        // A null uri or a document that does not exist falls back to wrapping the raw file, so
        // callers always get an object to query.
        return documentFile == null || !documentFile.exists() ? DocumentFile.fromFile(file) : documentFile;
    }
    @NonNull
    public static DocumentFile getDocumentFile(Context context,String filePath) {
        return  getDocumentFile(context,new File(filePath != null ? filePath : ""));
    }

    // Names over 255 bytes are cut to 85 characters, keeping an extension of up to 85 characters.
    public static String truncateFileName(String fileName) {
        String newFileName;
        int lastDotIndex = fileName.lastIndexOf(".");
        // Only an extension of at most 85 characters, dot included, is kept; a longer tail after
        // the last dot counts as part of the name.
        String fileExt = lastDotIndex != -1 && fileName.length() - lastDotIndex <= 85 ? fileName.substring(lastDotIndex) : "";
        // The limit is checked in bytes of the platform charset, but the cut is made in
        // characters: 90 three-byte characters plus ".txt" is 274 bytes, so the result is the
        // first 81 characters plus ".txt".
        int estimationFileNameLength = fileName.getBytes().length;
        if (estimationFileNameLength > 255) {
            newFileName = fileName.substring(0, 85 - fileExt.length()) + fileExt;
        } else {
            newFileName = fileName;
        }
        return newFileName;
    }

    public static long lastModified(Context context,String filePath) {
        return filePath != null? lastModified(context,new File(filePath)) : -1;

    }

    public static long lastModified(Context context,File file) {
        // A null path, or a document lookup that throws, gives -1; app paths return
        // File.lastModified as is.
        long lastModified = -1;
        if(file != null && PathUtils.isAppPath(context,file.getAbsolutePath())) {
            lastModified = file.lastModified();
        } else {
            try {
                lastModified = getDocumentFile(context, file).lastModified();
            } catch (Throwable ignored) {
            }
        }
        return lastModified;
    }


    public static long length(Context context,String filePath) {
       return filePath != null ? length(context, new File(filePath)) : -1;
    }
    public static long length(Context context,File file) {
        // Same pattern as lastModified: -1 on failure, and File.length for app paths.
        long length = -1;
        if(file != null && PathUtils.isAppPath(context,file.getAbsolutePath())) {
            length = file.length();
        } else {
            try {
                length = getDocumentFile(context, file).length();
            } catch (Throwable ignored) {
            }
        }
        return length;
    }



    @Nullable
    private static DocumentFile resolveDocumentFile(Context context, File file) {
        // Null when FileUriResolver gives no content uri, for instance without SAF support or
        // without a matching tree grant.
        Uri fileDocUri = FileUriResolver.getContentUri(context,file);
        return fileDocUri != null? DocumentFile.fromSingleUri(context, fileDocUri) : null;
    }


    public static List<DocumentFile> listFiles(Context context,File fileDoc,boolean bFolder) {
        Uri fileDocUri = FileUriResolver.getContentUri(context,fileDoc);
        // Files without a content uri, or whose uri is not a document uri, are listed from the
        // local directory; the rest are queried through the provider. With bFolder true, only
        // directories are kept.
        return (fileDocUri == null || !DocumentsContract.isDocumentUri(context, fileDocUri))
                ? listLocalFiles(fileDoc, bFolder)
                : listDocumentChildren(context, fileDoc, bFolder);
    }



    public static List<DocumentFile> listFiles(Context context,String szFolder,boolean bFolder) {
        return szFolder != null ? listFiles(context,new File(szFolder),bFolder) : new ArrayList<>();
    }

    private static List<DocumentFile> listLocalFiles(File folder, boolean bFolder) {
        List<DocumentFile> result = new ArrayList<>();
        // File.listFiles gives null for a missing or unreadable directory, which yields an empty
        // list here.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File innerFile : files) {
                DocumentFile docFile = DocumentFile.fromFile(innerFile);
                if (!bFolder || docFile.isDirectory()) {
                    result.add(docFile);
                }
            }
        }
        return result;
    }
    private  static List<DocumentFile> listDocumentChildren(Context context, File folder, boolean isDirectory) {
        // Returns an empty list when SAF is unsupported.
        if(!VersionUtils.isSafSupported())
          return  Collections.emptyList();

        Uri folderUri = FileUriResolver.getContentUri(context,folder);

        ContentResolver contentResolver = context.getContentResolver();
        // Children are addressed by the folder's document id under its tree uri. Only the document
        // id column is fetched, and each child is rebuilt as a single-document uri in the same
        // tree.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                folderUri,
                DocumentsContract.getDocumentId(folderUri)
        );

        List<DocumentFile> result = new ArrayList<>();
        try (Cursor query = contentResolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            while (query != null && query.moveToNext()) {
                DocumentFile child = DocumentFile.fromSingleUri(context,DocumentsContract.buildDocumentUriUsingTree(
                        folderUri,
                        query.getString(0)
                ));
                if(child != null) {
                    if(!isDirectory || child.isDirectory()) {
                        result.add(child);
                    }
                }

            }
        } catch (Exception e) {
            // Query failures are logged, and the children collected so far are still returned.
            BaseLog.d("listFiles > Failed query: " + e);
        }
        return result;
    }




    // Appends " (n)" until the name is free in the folder; shortens over-long names.
    public static String findAvailableName(Context context,String szSourceFolder,String szFileName) {
        // A null folder gives null, and so does a name that cannot be brought under 255 bytes
        // while staying at least 10 characters long.
        if (szSourceFolder == null)
            return null;

        int indexDot = szFileName.lastIndexOf(".");
        String extPart = indexDot != -1 ? szFileName.substring(indexDot) : "";
        String mainPart = indexDot != -1 ? szFileName.substring(0, indexDot) : szFileName;
        // The first candidate is the plain name, shortened by truncateFileName if needed. From
        // count 1 on it is mainPart plus " (count)" plus extPart, giving "a.txt", then "a
        // (1).txt", then "a (2).txt".
        String newFileName = truncateFileName(szFileName);
        int count = 0;
        while (true) {
            if (count > 0) {
                newFileName = mainPart + " (" + count + ")" + extPart;
            }

            // Each pass drops five characters from mainPart and resets count, so the next taken
            // candidate starts again at " (1)" with the shorter base.
            while (newFileName.getBytes().length > 255) {
                mainPart = mainPart.substring(0, mainPart.length() - 5);
                newFileName = mainPart + extPart;
                if (newFileName.length() < 10) {
                    return null;
                }
                count = 0;
            }

            // Each candidate is checked with exists, so both app and SAF paths are considered; the
            // loop ends only on a free name or a null return.
            if (!exists(context,PathUtils.joinPath(szSourceFolder, newFileName))) {
                return newFileName;
            }

            count++;
        }
    }





}
