/*
 * Keeps analytics events in a queue stored under the app's files directory and uploads them one at
 * a time on a background thread while the device is connected. enqueue hands each valid event to
 * an executor that appends it to the queue, so callers never wait on disk writes. A QueueWorker
 * thread keeps peeking at the head, uploads it through EventUploader, removes it only when the
 * upload reports success, then sleeps briefly and repeats. A connectivity receiver, registered
 * once in the constructor, starts a worker when the network comes up and interrupts it when it
 * goes down.
 */
package com.pridalio.android.push.analytics.transfer;

import android.content.Context;
import android.net.NetworkInfo;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.network.NetworkReceiver;
import com.pridalio.android.network.NetworkUtils;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.queue.FileQueue;
import com.pridalio.android.push.analytics.queue.ObjectQueue;
import com.pridalio.android.push.executor.ExecutorFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Queued and transferred analytics event.
 */
public class AnalyticsTransfer {
    private static final String TAG = "c";

    /**
     * Created lazily by getInstance; only the context of the first call is used, for the queue
     * directory and for the receiver registration.
     */
    private static AnalyticsTransfer instance;

    private final Executor executor = new ExecutorFactory("push-analytics").create();

    private final ObjectQueue<AnalyticsEvent> queue;

    @Nullable
    private QueueWorker worker;

    /**
     * Held by a worker from peek to remove, so a replaced worker that is still sending and its
     * successor never send the same event.
     */
    private final Object sendLock = new Object();

    private AnalyticsTransfer(@NonNull final Context context) throws IOException {
        File directory = new File(context.getFilesDir(), "toast/push/analytics-queue");
        FileQueue fileQueue = new FileQueue(directory, 20 * 1024, true);
        queue = new ObjectQueue<>(fileQueue, new EventSerializer());

        // The worker and the receiver keep the application context, so the process-wide singleton
        // does not hold on to an Activity.
        Context applicationContext = context.getApplicationContext();

        // Starts at once when already connected rather than waiting for a connectivity change.
        if (NetworkUtils.isNetworkConnected(applicationContext)) {
            startWorker(applicationContext);
        }

        NetworkUtils.registerReceiver(applicationContext, new NetworkReceiver() {
            @Override
            public void onNetworkChanged(NetworkInfo networkInfo) {
                if (networkInfo != null && networkInfo.isConnected()) {
                    startWorker(applicationContext);
                } else {
                    stopWorker();
                }
            }
        });
    }

    public static synchronized AnalyticsTransfer getInstance(@NonNull Context context) throws IOException {
        if (instance == null) {
            instance = new AnalyticsTransfer(context);
        }

        return instance;
    }

    private void stopWorker() {
        // Start and stop are synchronized on the instance because the receiver callback and the
        // constructor can both change worker.
        synchronized (this) {
            if (worker != null) {
                worker.stopThread();
                worker = null;
            }
        }
    }

    private void startWorker(@NonNull Context context) {
        synchronized (this) {
            // An interrupted worker still finishing its current upload counts as not running, so a
            // new worker can start beside it.
            if ((worker == null) || !worker.isRunning()) {
                worker = new QueueWorker(context);
                worker.start();
            }
        }
    }

    /**
     * Puts an analytics event for transfer.
     * The event will be transferred asynchronously.
     *
     * @param event Analytics event for transfer.
     */
    @AnyThread
    public void enqueue(@NonNull final AnalyticsEvent event) {
        // Invalid events are dropped before they reach the queue, so the worker rarely meets them.
        if(!event.isValid()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.put(event);
                } catch (InterruptedException e) {
                    PushLog.error(TAG, "Failed to put event", e);
                }
            }
        });
    }

    private class QueueWorker extends Thread {
        @NonNull
        private final Context context;

        QueueWorker(@NonNull Context context) {
            this.context = context;
        }

        boolean isRunning() {
            return isAlive() && !isInterrupted();
        }

        void stopThread() {
            interrupt();
        }

        @Override
        public void run() {
            // The loop exits once the thread's interrupt flag is set, either by stopThread or by
            // the InterruptedException handler below.
            while (isRunning()) {
                try {
                    synchronized (sendLock) {
                        // peek leaves the event at the head, so a failed upload is tried again on
                        // the next pass and later events wait behind it; an empty queue yields
                        // null and the pass does nothing.
                        AnalyticsEvent event = queue.peek();

                        if ((event != null) && event.isValid()) {
                            EventUploader uploader = new EventUploader(context, event);

                            if (uploader.send()) {
                                queue.remove();
                            } else {
                                PushLog.warn(TAG, "Failed to send analytics event. remaining event count is " + queue.size());
                            }
                        }
                    }

                    // This pause also runs when the queue is empty, so the worker polls every 10
                    // ms instead of spinning.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // sleep clears the interrupt flag when it throws; setting it again makes
                    // isRunning false and ends the loop.
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
