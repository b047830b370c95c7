/*
 * doHttpRequest opens one HttpURLConnection per call, reads the whole body into memory and always
 * disconnects. Any Exception along the way is turned into null, so callers check for null instead
 * of catching.
 */
package com.meizu.media.video.plugin.player.utils.report;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A blocking GET; call it off the main thread.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 10000;

    /**
     * Returns the body of a 200 reply, or null.
     */
    public static String doHttpRequest(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading are each limited to TIMEOUT_MS, ten seconds.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body; the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                int length;
                while ((length = in.read(chunk)) != -1) {
                    body.write(chunk, 0, length);
                }
            }
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad URLs, timeouts and I/O errors all land here and are logged with the URL.
            Log.w("HttpUtils", "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
