/*
 * Checks the user-facing text that VolleyErrorHelper picks for each kind of Volley error. A
 * timeout and a 500 with a non-JSON body both read as the server not answering, and a missing
 * connection gets its own text. A 404 whose JSON body has an "error" field passes that field's
 * value through, and a bare VolleyError falls back to a generic message.
 */
package fenteza.transport.app.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VolleyErrorHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps a NetworkResponse with the given status and body bytes, notModified false, a network
     * time of 0 and no headers, so the helper sees the body that a real server reply would carry.
     */
    private static ServerError serverError(int status, String body) {
        return new ServerError(new NetworkResponse(status, body.getBytes(), false, 0, Collections.emptyList()));
    }

    @Test
    public void eachKindOfErrorGetsItsMessage() {
        assertEquals("The server does not answer", VolleyErrorHelper.getMessage(new TimeoutError(), context));
        assertEquals("No internet connection", VolleyErrorHelper.getMessage(new NoConnectionError(), context));
        assertEquals("unknown stop", VolleyErrorHelper.getMessage(serverError(404, "{\"error\":\"unknown stop\"}"), context));
        assertEquals("The server does not answer", VolleyErrorHelper.getMessage(serverError(500, "oops"), context));
        assertEquals("Something went wrong", VolleyErrorHelper.getMessage(new VolleyError(), context));
    }
}
