/*
 * Carries one Volley request's headers, body, timeout and optional SSL factory into each
 * HttpURLConnection that GslbConnection opens. prepareConnection sets redirects, timeouts,
 * caching, input and the SSL factory, adds the headers, and only then calls applyMethod.
 * applyMethod sets the HTTP method and writes the body for POST, PUT, PATCH and the deprecated
 * GET-or-POST code. Because the hook can run again on a second connection after a fallback, the
 * same body bytes are written again there.
 */
package com.meizu.gslb2.volley;

import com.android.volley.Request;
import com.meizu.gslb2.http.ConnectionHook;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

class VolleyRequestHook extends ConnectionHook {
    private Request<?> request;
    private Map<String, String> headers;
    private byte[] body;
    /**
     * Header name used whenever a body is written.
     */
    private final String contentType = "Content-Type";

    /**
     * When set, it replaces, on HTTPS connections, the factory GslbConnection applied before
     * calling the hook.
     */
    private SSLSocketFactory sslSocketFactory;

    public VolleyRequestHook(Request<?> request, Map<String, String> headers, byte[] body, SSLSocketFactory sslSocketFactory) {
        this.request = request;
        this.headers = headers;
        this.body = body;
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * A null body writes nothing and adds no Content-Type; otherwise the type comes from
     * request.getBodyContentType.
     */
    void writeBody(HttpURLConnection connection, Request<?> request)
            throws IOException {
        if (body != null) {
            // Output must be enabled before getOutputStream is called, or that call fails.
            connection.setDoOutput(true);
            connection.addRequestProperty(contentType, request.getBodyContentType());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            // Closing the stream completes the body before the response is read.
            out.close();
        }
    }

    void applyMethod(HttpURLConnection connection) throws IOException{
        switch (request.getMethod()) {
            // With a body, the request goes as POST with request.getPostBodyContentType() as Content-Type. Without one,
            // the method stays the connection's default GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (body != null) {
                    // Prepare output. There is no need to set Content-Length explicitly,
                    // since this is handled by HttpURLConnection using the size of the prepared
                    // output stream.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty(contentType, request.getPostBodyContentType());
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    out.write(body);
                    out.close();
                }
                break;
            case Request.Method.GET:
                // Not necessary to set the request method because connection defaults to GET but
                // being explicit here.
                connection.setRequestMethod("GET");
                break;
            case Request.Method.DELETE:
                connection.setRequestMethod("DELETE");
                break;
            case Request.Method.POST:
                // writeBody takes the type from getBodyContentType, while the deprecated case
                // above uses getPostBodyContentType.
                connection.setRequestMethod("POST");
                writeBody(connection, request);
                break;
            case Request.Method.PUT:
                connection.setRequestMethod("PUT");
                writeBody(connection, request);
                break;
            case Request.Method.HEAD:
                connection.setRequestMethod("HEAD");
                break;
            case Request.Method.OPTIONS:
                connection.setRequestMethod("OPTIONS");
                break;
            case Request.Method.TRACE:
                connection.setRequestMethod("TRACE");
                break;
            case Request.Method.PATCH:
                connection.setRequestMethod("PATCH");
                writeBody(connection, request);
                break;
            // Any other method code fails here, before anything is sent.
            default:
                throw new IllegalStateException("Unknown method type.");
            }
    }

    @Override
    protected void prepareConnection(HttpURLConnection connection) throws IOException {
            connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
            // The one timeout covers both connecting and reading, e.g. 2500 ms each.
            int timeoutMs = request.getTimeoutMs();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
            }

            if (headers != null) {
                // addRequestProperty appends a value rather than replacing one set earlier for the
                // same name.
                for (String name : headers.keySet()) {
                    connection.addRequestProperty(name, headers.get(name));
                }
            }

        // Runs last because writing a body connects the request, after which request properties
        // can no longer be added.
        applyMethod(connection);
    }
}
