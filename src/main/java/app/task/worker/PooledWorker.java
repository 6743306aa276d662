/*
 * Base for workers that run tasks on a thread pool and handle messages on a background
 * HandlerThread. The executor hooks keep runningTasks equal to the tasks currently executing.
 * Subclasses handle messages in handleTask, and recycleTask resets finished tasks and queues them
 * in recycledTasks for reuse.
 */
package app.task.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base worker with a thread pool, a handler thread for messages and a queue of recycled tasks
 */
public abstract class PooledWorker<TASK extends Recyclable> {
    /**
     * Copy-on-write, so pool threads can add and remove entries while other threads read it.
     */
    protected final List<Runnable> runningTasks;
    protected final LinkedBlockingQueue<TASK> recycledTasks;
    protected final LinkedBlockingQueue<Runnable> workQueue;
    protected final ThreadPoolExecutor executor;
    protected final Handler handler;
    protected final Object lock;

    protected PooledWorker(int core_threads, int max_threads, String threadName) {
        this.runningTasks = new CopyOnWriteArrayList<>();
        this.recycledTasks = new LinkedBlockingQueue<>();
        this.workQueue = new LinkedBlockingQueue<>();
        // workQueue is unbounded, so once the core threads are busy, tasks wait in the queue. The
        // zero keep-alive ends extra threads as soon as they are idle.
        this.executor = new ThreadPoolExecutor(core_threads, max_threads, 0, TimeUnit.SECONDS, this.workQueue) {
            protected void afterExecute(Runnable runnable, Throwable throwable) {
                removeRunningTask(runnable);
            }

            protected void beforeExecute(Thread thread, Runnable runnable) {
                runningTasks.add(runnable);
            }

            @Override
            protected <V> RunnableFuture<V> newTaskFor(final Runnable runnable, V value) {
                // Tasks given to submit are wrapped in this FutureTask. Its toString returns the
                // wrapped runnable's text, so entries in runningTasks can still be told apart.
                return new FutureTask<V>(runnable, value) {
                    @Override
                    @NonNull
                    public String toString() {
                        return runnable.toString();
                    }
                };
            }
        };
        HandlerThread handlerThread = new HandlerThread(threadName, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        this.handler = new Handler(handlerThread.getLooper()) {
            public void handleMessage(@NonNull Message taskMsg) {
                try {
                    // The message object is cast to TASK without a check. Any throwable from the
                    // cast or from handleTask is swallowed, so the handler thread keeps running.
                    handleTask(taskMsg.what, (TASK) taskMsg.obj);
                } catch (Throwable ignored) {
                }
            }
        };
        this.lock = new Object();
    }

    /**
     * The handler thread processes messages one at a time, in the order they were sent.
     */
    public void sendMessage(int what, Object obj) {
        this.handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * The task is reset before it is queued, so whatever takes it from recycledTasks gets a
     * cleared instance.
     */
    protected void recycleTask(TASK task) {
        task.recycle();
        this.recycledTasks.offer(task);
    }

    protected void removeRunningTask(Runnable runnable) {
        this.runningTasks.remove(runnable);
    }

    protected abstract void handleTask(int what, TASK task);
}
