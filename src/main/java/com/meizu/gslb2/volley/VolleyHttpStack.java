/*
 * Adapts GslbConnection to Volley's HttpStack. It merges the request headers, builds a
 * VolleyRequestHook carrying the method, body, timeout and optional SSL factory, and opens the
 * connection through GSLB. It then turns the HttpURLConnection result into an Apache
 * BasicHttpResponse with a status line, an optional streaming entity and the headers. Any failure
 * is rethrown unchanged.
 */
package com.meizu.gslb2.volley;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.meizu.gslb2.GslbCore;
import com.meizu.gslb2.http.GslbConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class VolleyHttpStack implements HttpStack {
    private final GslbCore gslb;

    /**
     * May be null; then the hook leaves the factory that GslbConnection set in place.
     */
    private final SSLSocketFactory sslSocketFactory;

    public VolleyHttpStack(GslbCore gslb) {
        this(gslb, null);
    }

    public VolleyHttpStack(GslbCore gslb, SSLSocketFactory sslSocketFactory) {
        this.gslb = gslb;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) {
        try {
            String url = request.getUrl();
            // additionalHeaders are added last, so they win over request.getHeaders() on duplicate names.
            HashMap<String, String> map = new HashMap<String, String>();
            map.putAll(request.getHeaders());
            map.putAll(additionalHeaders);
            VolleyRequestHook hook = new VolleyRequestHook(request, map, request.getBody(), sslSocketFactory);
            // The hook applies the method, headers, body and timeouts to each connection that
            // GslbConnection opens.
            HttpURLConnection connection = new GslbConnection(gslb, url).openConnection(hook);

            // The status line always reports HTTP/1.1, whatever version the server used.
            ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // This second getResponseCode call returns the status already read above.
            StatusLine responseStatus = new BasicStatusLine(protocolVersion,
                    connection.getResponseCode(), connection.getResponseMessage());
            BasicHttpResponse response = new BasicHttpResponse(responseStatus);

            if (hasResponseBody(request.getMethod(), responseStatus.getStatusCode())) {
                // The entity wraps the live connection stream, so the body is read later by the
                // entity's consumer.
                response.setEntity(toHttpEntity(connection));
            }
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    // Only the first value of each header is kept; the null key that
                    // HttpURLConnection uses for the status line is skipped.
                    Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
                    response.addHeader(h);
                }
            }
            return response;
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException leave this method as they are, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // method code 4 is HEAD
    private static boolean hasResponseBody(int requestMethod, int responseCode) {
        // E.g. GET with 200 has a body; 101, 204, 304 or any HEAD request has none.
        return requestMethod != 4
                && !(HttpStatus.SC_CONTINUE <= responseCode && responseCode < HttpStatus.SC_OK)
                && responseCode != HttpStatus.SC_NO_CONTENT
                && responseCode != HttpStatus.SC_NOT_MODIFIED;
    }

    private static HttpEntity toHttpEntity(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            // getInputStream throws for error statuses such as 404, so the error stream supplies
            // their body instead.
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        // This is -1 when the server sent no length.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }

    // rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
