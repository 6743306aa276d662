/*
 * Feeds files to the system media scanner, queuing path and mime type pairs while the connection
 * is being made and flushing them once it connects. scanFile, release and onMediaScannerConnected
 * share the queue and the connecting flag under the instance lock, so a file added during
 * connection is either queued before the flush or scanned directly.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A media-scanner connection that connects on the first scan, queues files until it is
 * connected, and reports every completed scan to the client.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private final MediaScannerConnection connection;
    private final MediaScannerConnection.MediaScannerConnectionClient client;
    private final List<String[]> pending = new ArrayList<>();
    private boolean connecting;

    public MediaScanner(Context context, MediaScannerConnection.MediaScannerConnectionClient client) {
        this.client = client;
        // The application context keeps the connection from holding on to an Activity.
        this.connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public synchronized void scanFile(String path, String mimeType) {
        if (connection.isConnected()) {
            connection.scanFile(path, mimeType);
            return;
        }
        pending.add(new String[]{path, mimeType});
        if (!connecting) {
            // Prevents a second connect call while the first is still pending.
            connecting = true;
            connection.connect();
        }
    }

    /** Drops the queued files and disconnects. */
    public synchronized void release() {
        pending.clear();
        // After release, the next scanFile starts a fresh connect.
        connecting = false;
        if (connection.isConnected()) {
            connection.disconnect();
        }
    }

    @Override
    public synchronized void onMediaScannerConnected() {
        connecting = false;
        for (String[] file : pending) {
            connection.scanFile(file[0], file[1]);
        }
        pending.clear();
        // The client hears of the connection only after the queued files have been handed to the
        // scanner.
        client.onMediaScannerConnected();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Not synchronized; each completion is forwarded at once on whatever thread the connection
        // calls back on.
        client.onScanCompleted(path, uri);
    }
}
