/*
 * Holds one app-wide Volley RequestQueue behind a synchronized lazy singleton, so every request
 * added here shares that queue.
 */
package com.milevo.toast.file.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.milevo.toast.file.application.AppApplication;

public class VolleyManager {
    private RequestQueue requestQueue;

    private static VolleyManager instance;

    private VolleyManager() {
        requestQueue = getRequestQueue();
    }

    public synchronized static VolleyManager getInstance() {
        if( instance == null ) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public <T> void addRequest( Request<T> request ) {
        getRequestQueue().add( request );
    }

    public RequestQueue getRequestQueue() {
        if( requestQueue == null ) {
            // Created from the application context, and only when no queue exists yet; the
            // constructor also calls this, so the queue exists from the first getInstance().
            requestQueue = Volley.newRequestQueue( AppApplication.appContext );
        }

        return requestQueue;
    }
}
