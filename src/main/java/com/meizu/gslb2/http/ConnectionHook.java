/*
 * Default hook whose prepareConnection leaves a connection unchanged; subclasses override it.
 */
package com.meizu.gslb2.http;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ConnectionHook {
    protected void prepareConnection(HttpURLConnection connection) throws IOException {
        // NOP
    }
}
