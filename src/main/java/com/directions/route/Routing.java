/*
 * Runs one routing request as an AsyncTask. onPreExecute tells the listener the request has
 * started. doInBackground asks the parser for a URL, fetches it, and hands the body to the parser.
 * onPostExecute reports failure on a null result and success otherwise. Without a listener,
 * nothing is reported.
 */
package com.directions.route;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Fetches the itineraries for the params from the parser's service and reports them to the
 * listener. Created and executed on the UI thread.
 */
public class Routing extends AsyncTask<Void, Void, List<Route>> {

    private final RoutingParams params;
    private final RoutingParser parser;
    private RoutingListener listener;

    public Routing(RoutingParams params, RoutingParser parser) {
        this.params = params;
        this.parser = parser;
    }

    public void registerListener(RoutingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute runs inside execute, so a listener registered after execute misses this
        // call.
        if (listener != null) {
            listener.onRoutingStart();
        }
    }

    /**
     * Null when the URL can't be built, the request fails or the body isn't an answer.
     */
    @Override
    protected List<Route> doInBackground(Void... voids) {
        String url = parser.constructUrl(params);
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 counts as failure, without the body being read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                // The whole body is buffered before being decoded as UTF-8 and parsed.
                return parser.routesFromJson(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Route> routes) {
        if (listener == null) {
            return;
        }
        if (routes == null) {
            listener.onRoutingFailure();
        } else {
            // Any parser other than RoutingParserHere is reported as Google.
            listener.onRoutingSuccess(routes, (parser instanceof RoutingParserHere ? RoutingApi.Here : RoutingApi.Google).name());
        }
    }
}
