/*
 * Collects URIs from an intent in a fixed order: clip data, then EXTRA_STREAM, then the data URI.
 * Nulls and duplicates are dropped, so each URI appears once at its first place. loadUris returns
 * them as they are, and loadPaths resolves each to a file path and keeps only existing, distinct
 * paths. Both wrap the work in Single.fromCallable, so nothing is read until subscription, and the
 * subscriber's scheduler decides which thread runs the content resolver query.
 */
package com.milevo.toast.file.view.base.loader;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.milevo.toast.file.application.AppApplication;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the files a share intent carries: its clip data, EXTRA_STREAM and data URI. Paths are
 * resolved for file URIs and for media store URIs; files that no longer exist are left out.
 */
public class UriFileLoader {

    public static Single<List<Uri>> loadUris(Intent intent) {
        return Single.fromCallable(() -> collectUris(intent));
    }

    public static Single<List<String>> loadPaths(Intent intent) {
        return Single.fromCallable(() -> {
            List<String> paths = new ArrayList<>();
            for (Uri uri : collectUris(intent)) {
                String path = toPath(uri);
                // Two different URIs can resolve to one file, so paths are deduplicated again
                // after resolution.
                if (path != null && new File(path).exists() && !paths.contains(path)) {
                    paths.add(path);
                }
            }
            return paths;
        });
    }

    private static List<Uri> collectUris(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                addUri(uris, clipData.getItemAt(i).getUri());
            }
        }
        // SEND_MULTIPLE carries a list of streams; every other action is read as a single stream
        // extra.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            List<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Uri uri : streams) addUri(uris, uri);
            }
        } else {
            addUri(uris, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        addUri(uris, intent.getData());
        return uris;
    }

    private static void addUri(List<Uri> uris, Uri uri) {
        if (uri != null && !uris.contains(uri)) {
            uris.add(uri);
        }
    }

    private static String toPath(Uri uri) {
        // File URIs hold the path directly, and other URIs go through a DATA column query. That
        // query gives null when the provider returns no row, and any exception it throws also
        // yields null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = AppApplication.appContext.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
