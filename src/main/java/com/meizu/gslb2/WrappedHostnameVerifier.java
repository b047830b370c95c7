/*
 * Hostname verifier that checks the certificate against a fixed host, using the platform default
 * verifier when no delegate is given.
 */
package com.meizu.gslb2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class WrappedHostnameVerifier implements HostnameVerifier {
    private String host;
    private HostnameVerifier delegate;

    public WrappedHostnameVerifier(String host, HostnameVerifier delegate) {
        this.host = host;
        this.delegate = delegate;
    }

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        HostnameVerifier v = delegate != null ?
                delegate : HttpsURLConnection.getDefaultHostnameVerifier();
        // Accepts when either the fixed host or the host passed in by the connection matches; the
        // fixed host is tried first.
        return v.verify(host, sslSession) || v.verify(s, sslSession);
    }
}
