/*
 * Runs download tasks on a pool of two threads, tracks the ones in progress and reuses task
 * objects once they finish. enqueue takes a recycled task or a new one, loads its data and hands
 * it to the executor. The executor's hooks add a task to activeTasks when it starts, and move it
 * to pendingTasks when it ends. Cancelling interrupts the recorded thread of a running task and
 * removes waiting tasks from the executor; each task's thread is read under the shared lock. Tasks
 * send their outcome back through postResult, which posts it as an EventBus event.
 */
package com.milevo.toast.file.updownload.transfer;

import com.milevo.toast.file.application.BaseManager;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.event.CacheDownloadResultEvent;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class DownloadTaskManager extends BaseManager {
    private static volatile DownloadTaskManager instance = null;

    /**
     * Tasks currently inside run, filled and emptied by the executor hooks.
     */
    private final LinkedBlockingQueue<Runnable> activeTasks;
    /**
     * Finished tasks kept for reuse by enqueue; a task removed from the queue before it starts
     * never runs, so it never reaches this pool.
     */
    private final LinkedBlockingQueue<Runnable> pendingTasks;
    /**
     * Unbounded work queue of the executor; with two fixed threads, each task beyond the two
     * running ones waits here.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue;
    private final ThreadPoolExecutor executor;

    private AtomicBoolean running;

    private DownloadTaskManager() {
        activeTasks = new LinkedBlockingQueue<>();
        pendingTasks = new LinkedBlockingQueue<>();
        taskQueue = new LinkedBlockingQueue<>();
        // 동시 요청 가능 수 지정
        executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.SECONDS, taskQueue) {
            // 작업 완료 후 처리
            @Override
            protected void afterExecute(Runnable r, Throwable e) {
                // Runs on the pool thread after run returns, so a task is recycled only after its
                // finally block has posted its result.
                onTaskFinished(r);
            }

            // 작업 수행 전 처리
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                activeTasks.add(r);
            }

            @Override
            protected <V> RunnableFuture<V> newTaskFor(final Runnable runnable, V value) {
                // Only submit goes through newTaskFor; enqueue uses execute, so the hooks receive
                // the DownloadTask itself, which the casts in this class depend on.
                return new FutureTask<V>(runnable, value) {
                    @Override
                    public String toString() {
                        return runnable.toString();
                    }
                };
            }
        };
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            DownloadTaskManager manager = new DownloadTaskManager();
            // init runs before the instance is published, so no caller sees running unset.
            manager.init();
            instance = manager;
        }

        return instance;
    }

    private void init() {
        running = new AtomicBoolean(true);
    }

    // 완료된 작업을 재사용 풀에 보관
    private void recycleTask(DownloadTask task) {
        pendingTasks.offer(task);
    }

    private void onTaskFinished(final Runnable runnable) {
        activeTasks.remove(runnable);
        // The cast holds because enqueue is the only place that hands tasks to the executor, and
        // it hands it DownloadTask objects.
        recycleTask((DownloadTask) runnable);
    }

    // 다운로드 작업 캔슬 하는 여기
    // true only when a queue was modified while being walked
    private boolean cancelTasks() {
        boolean cancelled = false;

        Iterator<Runnable> iterator = activeTasks.iterator();
        try {
            while (iterator.hasNext()) {
                final DownloadTask task = (DownloadTask) iterator.next();
                synchronized (lock) {
                    final Thread thread = task.getThread();
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
                // A running task is not in the work queue, so remove finds nothing and the
                // interrupt alone stops it.
                executor.remove(task);
                // afterExecute returns the task to pendingTasks once run() ends.
                iterator.remove();
            }
        } catch (ConcurrentModificationException ignore) {
            // ignore : 작업 cancel 시
            cancelled = true;
        }

        synchronized (lock) {
            // Waiting tasks have not started, so their thread is null; executor.remove drops them,
            // and they never reach afterExecute.
            iterator = taskQueue.iterator();
            try {
                while (iterator.hasNext()) {
                    final DownloadTask task = (DownloadTask) iterator.next();
                    final Thread thread = task.getThread();
                    if (thread != null) {
                        thread.interrupt();
                    }
                    executor.remove(task);
                }
            } catch (ConcurrentModificationException ignore) {
                // ignore : 작업 cancel 시
                return true;
            }
        }

        return cancelled;
    }

    @Override
    public void handleNetworkChangedOrSettingChanged() {
        // Cancels only when the receiver reports the network as blocked; any other change leaves
        // downloads running.
        if (NetworkChangeReceiver.isNetworkBlocked()) {
            cancelTasksOnNetworkOk();
        }
    }

    // 네트워크 연결 상태 변경 시 진행중 작업들 캔슬
    private void cancelTasksOnNetworkOk() {
        cancelTasks();
    }

    public void cancelByKey(final String key) {
        // Stops at the first running match and then checks the waiting queue separately, so one
        // running task and one queued task with the same key can both be stopped.
        for (Runnable item : activeTasks) {
            final DownloadTask task = (DownloadTask) item;
            if (task.matchesKey(key)) {
                synchronized (lock) {
                    final Thread thread = task.getThread();
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
                executor.remove(task);
                break;
            }
        }

        synchronized (lock) {
            for (Runnable item : taskQueue) {
                final DownloadTask task = (DownloadTask) item;
                if (task.matchesKey(key)) {
                    final Thread thread = task.getThread();
                    if (thread != null) {
                        thread.interrupt();
                    }
                    executor.remove(task);
                    break;
                }
            }
        }
    }

    void postResult(final boolean completed, final String key,  final int errorCode, final Message message) {
        // With no subscriber the result is dropped.
        if (!EventBus.getDefault().hasSubscriberForEvent(CacheDownloadResultEvent.class)) {
            return;
        }
        EventBus.getDefault().post(new CacheDownloadResultEvent(key, completed, errorCode, message));
    }

    @Override
    public void stopAll() {
        // Clears the drive cache for both flag values, false first, each time after cancelling
        // tasks.
        finishAll(false);
        finishAll(true);
    }

    public void finishAll(final boolean execute) {
        // When cancelTasks reports a modification during its walk, the cache is left unchanged.
        if (cancelTasks()) {
            return;
        }
        UpDownloadConfig.clearDriveCache(execute);
    }

    public void enqueue(final String filePath, final String cacheKey, final String downloadUrl,
                        final boolean execute, final long fileSize, final String folderId, final String fileType) {
        // Reuses a pooled task when one exists; setTaskInfo overwrites its data but keeps its
        // client.
        DownloadTask task = (DownloadTask) pendingTasks.poll();
        if (task == null) {
            task = new DownloadTask();
        }

        task.setTaskInfo(filePath, cacheKey, downloadUrl, execute, fileSize, folderId, fileType);
        // Starts at once when fewer than two tasks are running, and otherwise waits in taskQueue.
        executor.execute(task);
    }
}
