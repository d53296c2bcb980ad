/*
 * Keeps one Volley RequestQueue for the process. getInstance creates it lazily on the application
 * context and starts it at once, so requests added from any screen share one disk cache and one
 * network stack. Callers tag their requests and pass the same tag to cancel to drop them.
 */
package fenteza.transport.app.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * The app's one Volley request queue, built on the application context.
 */
public class VolleyRequestSingletton {

    private static VolleyRequestSingletton instance;
    private final RequestQueue requestQueue;

    private VolleyRequestSingletton(Context context) {
        requestQueue = new RequestQueue(new DiskBasedCache(context.getCacheDir()), new BasicNetwork(new HurlStack()));
        // start launches the cache and network dispatchers; without it, added requests would never
        // run.
        requestQueue.start();
    }

    public static synchronized VolleyRequestSingletton getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding an Activity; the disk
            // cache lives in the app's cache directory.
            instance = new VolleyRequestSingletton(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public void cancel(Object tag) {
        // Cancels every queued or running request whose tag equals this one; if none match,
        // nothing happens.
        requestQueue.cancelAll(tag);
    }

    /**
     * 10 s per try and one retry, for the slower server calls.
     */
    public static RetryPolicy getDefaultRetryPolicy() {
        // Example: the first try gets 10000 ms, and with the default backoff multiplier of 1 the
        // single retry gets 10000 + 10000 × 1 = 20000 ms.
        return new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
