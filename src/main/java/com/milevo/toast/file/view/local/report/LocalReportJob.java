package com.milevo.toast.file.view.local.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * A local report job, ordered by its priority.
 *
 */
public class LocalReportJob implements Comparable<LocalReportJob> {
    /**
     * LocalReportJob type.
     *
     */
    public enum Type {

        /**
         * Get Massive File data.
         *
         */
        MASSIVE_FILE,

        /**
         * Get Cache Folder data.
         *
         */
        CACHE_FOLDER,

        /**
         * Get Unused App data.
         *
         */
        UNUSED_APP,

        /**
         * Get Duplicated File data.
         *
         */
        DUPLICATE_FILE
    }

    /** Type that defined for current job. */
    final Type type;
    final Single scheduler;
    final DisposableSingleObserver disposable;

    /** Order of job execution. */
    private int priority;

    /**
     * The priority starts at the type's ordinal, so jobs run in Type declaration order unless
     * setPriority changes it. For example, MASSIVE_FILE (0) comes before DUPLICATE_FILE (3).
     */
    LocalReportJob(Type type, Single scheduler, DisposableSingleObserver disposable) {
        this.type = type;
        this.scheduler = scheduler;
        this.disposable = disposable;

        priority = type.ordinal();
    }

    /**
     * Creates new {@link LocalReportJob} instance.
     *
     * @param type job type to be created
     * @return {@link LocalReportJob} instance
     */
    public static LocalReportJob forType(Type type) {
        // A job made this way has no scheduler and no disposable.
        return new LocalReportJob(type, null, null);
    }

    @Override
    public int compareTo(@NonNull LocalReportJob that) {
        // Negative means this job comes first. Priorities are small, so the subtraction cannot
        // overflow.
        return priority - that.priority;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality looks at the type only; priority, scheduler and disposable are ignored.
        LocalReportJob job = (obj instanceof LocalReportJob) ? ((LocalReportJob)obj) : null;
        return job != null && job.type == type;
    }

    void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "{\"type\":" + type.name() + ",\"priority\":" + priority + ",}";
    }
}
