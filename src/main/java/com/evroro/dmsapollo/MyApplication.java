package com.evroro.dmsapollo;

import android.app.Application;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

/**
 * The application object: holds the one Volley request queue of the app and gives SettingsMy its
 * context for the preferences.
 */
public class MyApplication extends Application {
    /**
     * Name of the preferences file.
     */
    public static final String PACKAGE_NAME = "com.evroro.dmsapollo";

    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static MyApplication mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * A new policy for each request, since a retry policy counts the attempts of its request. One
     * attempt of 30 seconds: a retried upload would be saved twice by the server.
     */
    public static RetryPolicy getDefaultRetryPolice() {
        // Timeout is in milliseconds; a retry count of 0 means the backoff multiplier never
        // applies.
        return new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Created on first use from the application context, so the queue is not tied to any one
     * activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * The tag lets cancelPendingRequests drop every request of one screen at once.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing when no request has been queued yet, instead of building a queue only to
     * cancel.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
