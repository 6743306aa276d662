/*
 * Immutable event carrying only an AsyncJobEvent kind, with no payload.
 */
package com.milevo.toast.file.drive.asyncjob;

public class AsyncJobEventWithdraw {

    public final AsyncJobEvent.TYPE type;

    public AsyncJobEventWithdraw(AsyncJobEvent.TYPE type) {
        this.type = type;
    }

}
