package fenteza.transport.app.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.att.android.tfa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * This class returns an error as a String that will be parsed and handled accordingly accordingly.
 */
public class VolleyErrorHelper {

    /**
     * @param error          -  The error
     * @param appCompatActivity - The context
     */
    public static String getMessage(Object error, Context appCompatActivity) {
        // Checks run in order and the first match wins. Any other type, including an object that
        // is not a VolleyError, gets the generic message.
        if (error instanceof TimeoutError) {

            return appCompatActivity.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            return handleServerError(error, appCompatActivity);
        } else if (isNetworkProblem(error)) {
            return appCompatActivity.getResources().getString(R.string.no_internet);
        }
        return appCompatActivity.getResources().getString(R.string.generic_error);
    }

    /**
     * Returns a boolean of you have a network problem or not
     *
     * @param error the error
     * @return returns true on network error
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Returns a boolean of you have a server problem or not
     *
     * @param error the error
     * @return returns true on server error
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Parse and return the error message that was fetched by the server
     *
     * @param error          the error
     * @param appCompatActivity The context
     */
    private static String handleServerError(Object error, Context appCompatActivity) {

        // The cast relies on isServerProblem having matched ServerError or AuthFailureError, both
        // VolleyError types.
        VolleyError volleyError = (VolleyError) error;
        NetworkResponse response = volleyError.networkResponse;

        // A server error can arrive without a response, in which case the generic message is
        // returned.
        if (response != null) {
            switch (response.statusCode) {
                // For 404, 422 and 401 the body is read as a flat JSON object, e.g. {"error":"Not
                // found"} returns "Not found".
                case 404:
                case 422:
                case 401:
                    try {
                        // The bytes are decoded with the platform default charset.
                        Map<String, String> result = new Gson().fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>() {
                                }.getType());
                        if (result != null && result.containsKey("error")) {
                            return result.get("error");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the body does not parse or has no "error" key, Volley's own message is
                    // returned, or without one the server-down message.
                    return volleyError.getMessage() != null ? volleyError.getMessage()
                            : appCompatActivity.getResources().getString(R.string.generic_server_down);
                default:
                    return appCompatActivity.getResources().getString(R.string.generic_server_down);
            }
        }
        return appCompatActivity.getResources().getString(R.string.generic_error);
    }
}
