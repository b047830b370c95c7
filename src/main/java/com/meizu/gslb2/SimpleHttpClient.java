/*
 * Sends form-encoded POST requests over HttpURLConnection for GslbServerLocator and wraps the
 * result in a PostResponse. post sets the optional SSL socket factory and the headers, writes the
 * UTF-8 form body built by encodeParams, then reads the status. Only a 200 status makes it read
 * the headers and the body through readResponse. For any other status, getHeader and getBody
 * return null.
 */
package com.meizu.gslb2;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

class SimpleHttpClient implements GslbServerLocator.HttpClient {
    /**
     * Applied only when the URL opens an HTTPS connection; plain HTTP connections ignore it.
     */
    private SSLSocketFactory sslSocketFactory;

    SimpleHttpClient(SSLSocketFactory sf) {
        sslSocketFactory = sf;
    }

    /**
     * Builds an application/x-www-form-urlencoded string in the map's iteration order, e.g. {a="x
     * y", b="1"} becomes a=x+y&b=1; an empty map gives an empty string.
     */
    private String encodeParams(Map<String, String> paramMap) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            // The flag puts '&' between pairs but not before the first one.
            if (isFirst) {
                isFirst = false;
            } else {
                encodedParams.append('&');
            }

            encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return encodedParams.toString();
    }

    private String readResponse(HttpURLConnection urlc) throws IOException {
        InputStream is = urlc.getInputStream();

        ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int len;
        while ((len = is.read(chunk, 0, 1024)) != -1) {
            dataBuf.write(chunk, 0, len);
        }
        is.close();

        // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split across
        // two 1024-byte chunks still decodes correctly.
        return new String(dataBuf.toByteArray(), "UTF-8");
    }

    @Override
    public GslbServerLocator.HttpResponse2 post(String url, Map<String, String> data, Map<String, String> headers) throws IOException {
        PostResponse response = new PostResponse();
        HttpURLConnection urlc = (HttpURLConnection) new URL(url).openConnection();
        if (urlc instanceof HttpsURLConnection) {
            ((HttpsURLConnection)urlc).setSSLSocketFactory(sslSocketFactory);
        }
        urlc.setRequestMethod("POST");

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlc.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // With no data the request still goes as POST, only without a body.
        if (data != null && data.size() > 0) {
            urlc.setDoOutput(true);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlc.getOutputStream(), "UTF-8"));
            writer.write(encodeParams(data));
            writer.close();
        }

        // getResponseCode sends the request and waits for the status line, so all headers and the
        // body must be written before this point.
        response.statusCode = urlc.getResponseCode();
        if (response.statusCode == 200) {
            response.headers = urlc.getHeaderFields();

            response.body = readResponse(urlc);
        }
        urlc.disconnect();

        return response;
    }

    class PostResponse implements GslbServerLocator.HttpResponse2 {
        int statusCode;
        Map<String, List<String>> headers;
        String body;

        @Override
        public int getCode() {
            return statusCode;
        }

        @Override
        public String getHeader(String key) {
            // Only the first value of a repeated header is returned. Names match in any case, as
            // HTTP header names do.
            if (headers != null) {
                // Entries are scanned instead of looked up, because a map get would match only the
                // exact case of the key.
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    List<String> values = entry.getValue();
                    if (key.equalsIgnoreCase(entry.getKey()) && values != null && values.size() > 0) {
                        return values.get(0);
                    }
                }
            }

            return null;
        }

        @Override
        public String getBody() {
            return body;
        }
    }
}
