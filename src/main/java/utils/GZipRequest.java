/*
 * A Volley GET that adds "Accept-Encoding: gzip". When the response's Content-Encoding says gzip,
 * it inflates the body in memory, then decodes the bytes as UTF-8 and passes the string to the
 * listener on delivery. The name is stored only so callers can read it back.
 */
package utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A GET that asks for a gzip-compressed body and hands the listener the uncompressed text.
 */
public class GZipRequest extends Request<String> {

    private final String name;
    private final Response.Listener<String> listener;

    public GZipRequest(String name, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copied into a new HashMap, because the map from super may not be writable.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            // Bodies without a gzip Content-Encoding are decoded as they are. The header match
            // ignores case.
            if ("gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
                InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Reads 8192 bytes at a time until end of stream, collecting the whole
                // uncompressed body in memory.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                data = out.toByteArray();
            }
            // The body is always decoded as UTF-8, whatever charset the headers name. The cache
            // entry comes from the response headers.
            return Response.success(new String(data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            // A corrupt gzip stream, or any other read failure, reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
