/*
 * Opens an HttpURLConnection for a URL, first trying an address that GslbCore returns for the host
 * and falling back to the original URL. resolveHost fills host, hostInfo and resolvedUrl.
 * openConnection then sends the request to the resolved address, reports the status to hostInfo,
 * and keeps that connection only if recordResult accepts it. The hook is applied to every
 * connection opened, so it may run twice in one call.
 */
package com.meizu.gslb2.http;

import com.meizu.gslb2.GslbConfig;
import com.meizu.gslb2.GslbCore;
import com.meizu.gslb2.IpChecker;
import com.meizu.gslb2.IpInfo;
import com.meizu.gslb2.WrappedHostnameVerifier;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class GslbConnection {
    private GslbCore gslb;

    private URL originalUrl;
    private URL resolvedUrl;

    private String host;
    private IpInfo hostInfo;

    public GslbConnection(GslbCore gslb, String url) throws MalformedURLException {
        this.gslb = gslb;
        originalUrl = new URL(url);
    }

    private void resolveHost() throws MalformedURLException {
        host = originalUrl.getHost();
        if (!IpChecker.isIpAddress(host)) {
            hostInfo = gslb.convert(host, GslbConfig.getInstance().getDomainParams(host));
            if (hostInfo != null) {
                resolvedUrl = new URL(originalUrl.toString().replace(host, hostInfo.getIp()));
            }
        }
    }

    public HttpURLConnection openConnection(ConnectionHook hook) throws IOException {
        boolean fallback = true;
        HttpURLConnection connection = null;

        resolveHost();
        if (resolvedUrl != null) {
            connection = (HttpURLConnection)resolvedUrl.openConnection();
            // The URL now names an IP, so the Host header restores the original name for the
            // server.
            connection.setRequestProperty("Host", host);
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection sc = (HttpsURLConnection)connection;
                sc.setSSLSocketFactory(gslb.getSslSocketFactory());
                sc.setHostnameVerifier(new WrappedHostnameVerifier(host, sc.getHostnameVerifier()));
            }

            if (hook != null) {
                hook.prepareConnection(connection);
            }

            try {
                int resCode = connection.getResponseCode();
                // getResponseCode sends the request; a false result from recordResult drops the
                // resolved address and triggers the fallback below.
                fallback = !hostInfo.recordResult(resCode);
            } catch (Exception e) {
                // record the failed request with code 1000
                hostInfo.recordResult(1000);
            }

            if (fallback) {
                connection.disconnect();
            }
        }

        // Also reached when there is no resolved URL, either for an IP-literal host or for a null
        // convert result; this connection is returned without having been sent.
        if (fallback) {
            connection = (HttpURLConnection)originalUrl.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(gslb.getSslSocketFactory());
            }

            if (hook != null) {
                hook.prepareConnection(connection);
            }
        }

        return connection;
    }
}
