/*
 * Uploads log batches to one URL from a single background thread, keeping undelivered batches in
 * LogStorage under the API key. Callers put batches into a bounded in-memory queue. The upload
 * thread takes each batch, stamps it with the current time and sends it; on success it removes the
 * stored copy, reports per-item results and pulls the next stored batch into the queue. For error
 * codes 1 or 2, the batch and everything still queued go to storage instead, and a
 * network-connected event also pulls one stored batch back. Nothing is sent until start() runs,
 * and results reach the UploadListener as sent, stored or error callbacks.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.api.ApiClient;
import com.pridalio.android.logger.api.ApiRequest;
import com.pridalio.android.logger.api.ApiResponse;
import com.pridalio.android.logger.api.ApiResultItem;
import com.pridalio.android.logger.api.LoggingException;
import com.pridalio.android.logger.api.UrlBuilder;
import com.pridalio.android.logger.storage.LogStorage;
import com.pridalio.android.logger.storage.LogStorageException;
import com.pridalio.android.network.NetworkReceiver;
import com.pridalio.android.network.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

class LogUploader {
    private final String apiKey;
    private final Context appContext;
    private final URL url;
    /**
     * A bounded queue: enqueue and loadNextStoredLog block in put() while it is full rather than
     * dropping batches.
     */
    private final BlockingQueue<LogBatch> queue;

    @Nullable
    private UploadListener listener;

    @Nullable
    private UploadThread uploadThread;

    @Nullable
    private NetworkReceiver networkReceiver;

    /**
     * Keeps the application context, so the uploader does not hold on to a short-lived context
     * such as an Activity.
     */
    LogUploader(@NonNull Context context, @NonNull URL url, @NonNull String apiKey) {
        this.appContext = context.getApplicationContext();
        this.url = url;
        this.apiKey = apiKey;
        this.queue = new LinkedBlockingDeque<LogBatch>(2048);  // 저장하기 전에 메모리 큐의 최대 크기가 2048
    }

    /**
     * Both convenience constructors only build the URL with UrlBuilder, and they throw
     * MalformedURLException if it is invalid.
     */
    LogUploader(@NonNull Context context, @NonNull ApiVersion version, @NonNull ServiceZone configuration,
                @NonNull String apiKey) throws MalformedURLException {
        this(context, UrlBuilder.buildUrl(version, configuration), apiKey);
    }

    LogUploader(@NonNull Context context, @NonNull String path, @NonNull ApiVersion version,
                @NonNull String apiKey) throws MalformedURLException {
        this(context, UrlBuilder.buildUrl(path, version), apiKey);
    }

    /**
     * The null check under the lock starts the thread at most once, even if start() is called
     * again.
     */
    void start() {
        startUploadThread();
        registerNetworkReceiver();
    }

    void setListener(@Nullable UploadListener listener) {
        this.listener = listener;
    }

    void enqueue(@NonNull List<LogData> data) throws InterruptedException {
        queue.put(new LogBatch(data));
    }

    /**
     * Stores the batch and reports onStored; a storage failure is reported through onError
     * instead, and the batch is then neither queued nor stored.
     */
    private void storeLog(@NonNull LogBatch data) throws InterruptedException {
        try {
            LogStorage.getInstance().store(appContext, apiKey, data);
            notifyStored(data);
        } catch (LogStorageException e) {
            notifyError(data, e);
        }
    }

    /**
     * Moves every batch still in memory into storage, each with its own onStored or onError
     * callback.
     */
    private void flushStoredLogs() throws InterruptedException {
        while (!queue.isEmpty()) {
            storeLog(queue.poll());
        }
    }

    /**
     * Deletes the stored copy after a send or for an empty batch; a storage failure is only
     * printed.
     */
    private void removeLog(@NonNull LogBatch data) throws InterruptedException {
        try {
            LogStorage.getInstance().remove(appContext, apiKey, data);
        } catch (LogStorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls at most one stored batch back into the queue per call; each successful send calls it
     * again, so stored batches drain one after another.
     */
    private void loadNextStoredLog() throws InterruptedException {
        try {
            LogBatch next = LogStorage.getInstance().loadNext(appContext, apiKey);
            if (next != null) {
                queue.put(next);
            }
        } catch (LogStorageException e) {
            e.printStackTrace();
        }
    }

    private void startUploadThread() {
        synchronized (this) {
            if (uploadThread == null) {
                uploadThread = new UploadThread();
                uploadThread.start();
            }
        }
    }

    private void registerNetworkReceiver() {
        synchronized (this) {
            networkReceiver = new NetworkReceiver() {
                @Override
                public void onNetworkChanged(@Nullable NetworkInfo networkInfo) {
                    // Only a connected network triggers the reload; a null NetworkInfo counts as
                    // disconnected.
                    boolean connected = networkInfo != null && networkInfo.isConnected();
                    if (connected) {
                        try {
                            loadNextStoredLog();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            NetworkUtils.registerReceiver(appContext, networkReceiver);
        }
    }

    private void notifyStored(@NonNull List<LogData> data) {
        // Reads the field once, so a listener cleared by another thread between the check and the
        // call cannot cause a NullPointerException.
        UploadListener l = listener;
        if (l != null) {  // 일시적인 스냅샷
            l.onStored(data);
        }
    }

    private void notifySent(@NonNull List<LogData> data) {
        UploadListener l = listener;
        if (l != null) {
            l.onSent(data);
        }
    }

    private void notifyError(@NonNull List<LogData> data, @NonNull Exception e) {
        UploadListener l = listener;  // 일시적인 스냅샷
        if (l != null) {
            l.onError(data, e);
        }
    }

    interface UploadListener {
        void onSent(@NonNull List<LogData> data);  // API 서버로 전송해서 정상 응답을 받은 경우 호출

        void onStored(@NonNull List<LogData> data);  // DB에 저장을 완료한 경우 호출

        void onError(@NonNull List<LogData> data, @NonNull Exception e);  // 전송 또는 저장 중 문제가 발생한 경우 호출
    }

    private class UploadThread extends Thread {
        @Override
        public void run() {
            // Keeps running after an interrupt until the queue is empty, so queued batches are
            // still processed; the catch below re-sets the interrupt flag that this condition
            // checks.
            while (!currentThread().isInterrupted() || !queue.isEmpty()) {
                try {
                    final LogBatch batch = queue.take();

                    // Empty batches are deleted from storage and reported as errors without
                    // sending a request.
                    if (batch.isEmpty()) {
                        removeLog(batch);
                        notifyError(batch, new Exception("Data is empty."));
                        continue;
                    }

                    long updatedTimestamp = System.currentTimeMillis();
                    // The send time replaces any earlier timestamp, so a batch reloaded from
                    // storage is stamped at retry time.
                    batch.setTimestamp(updatedTimestamp);

                    final ApiRequest request = ApiRequest.forUrl(url).withBatch(batch).build(); // 타임스탬프 관리된 LogBatch 요청 생성
                    try {
                        ApiResponse response = ApiClient.getInstance().send(request);
                        // Reached only when send() returns; the stored copy is removed before the
                        // response is inspected, so a batch the server rejected is not retried.
                        removeLog(batch);
                        handleResponse(response, batch);
                        loadNextStoredLog();
                    } catch (LoggingException e) {
                        int code = e.getError().getCode();
                        // 오류 코드 1, 2인 경우 로그를 저장소에 보관
                        if (code == 1 || code == 2) {
                            // These two codes keep the batch: it and all still-queued batches move
                            // to storage and come back later through loadNextStoredLog. Any other
                            // code drops the batch after a single onError.
                            storeLog(batch);
                            flushStoredLogs();
                        } else {
                            notifyError(batch, e);
                        }
                    }
                    // Pauses 10 ms between batches.
                    sleep(10);
                } catch (InterruptedException e) {
                    currentThread().interrupt();
                }
            }
        }

        /**
         * Maps submitted entries by transaction id, then matches each result item to one of them.
         * Example: for a batch a, b, c, where item a succeeded, item b failed and no item exists
         * for c, the result is onError for [b], then onSent for [a], and no callback for c. A null
         * item list returns with no callbacks at all, and duplicate ids keep the last entry.
         */
        private void handleResponse(@NonNull ApiResponse response, @NonNull LogBatch batch) {
            if (response.isSuccess()) {
                Map<String, LogData> submittedDataById = new HashMap<>();
                for (LogData data : batch) {
                    submittedDataById.put(data.getTransactionId(), data);
                }

                List<ApiResultItem> responseItems = response.getItems();
                if (responseItems == null) {
                    return;
                }

                List<LogData> storedData = new ArrayList<>();
                for (ApiResultItem item : responseItems) {
                    String rawTxId = item.getValue("transactionID");
                    if (TextUtils.isEmpty(rawTxId)) {
                        continue;
                    }

                    LogData data = submittedDataById.get(rawTxId);
                    if (data == null) {
                        continue;
                    }

                    if (item.isSuccess()) {
                        storedData.add(data);
                        continue;
                    }

                    notifyError(Collections.singletonList(data), new LoggingException(item.getCode(), item.getMessage()));
                }
                // Called even when no item succeeded, in which case the list is empty.
                notifySent(storedData);
            } else {
                // A failed response reports the whole batch in one onError.
                notifyError(batch, new LoggingException(response.getCode(), response.getMessage()));
            }
        }
    }
}
