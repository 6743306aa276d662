/*
 * Base class that records Volley requests added by subclasses. cancelAll cancels each non-null
 * request and then empties the list, so requests added later are tracked afresh.
 */
package com.milevo.toast.file.repository;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

public abstract class RequestTracker {

    private final List<Request> requests;

    public RequestTracker() {
        requests = new ArrayList<Request>();
    }

    protected final void addRequest(Request request) {
        requests.add(request);
    }

    public final void cancelAll() {
        for (final Request request : requests) {
            if (request != null) {
                request.cancel();
            }
        }

        requests.clear();
    }
}
