/*
 * Entry point that wires the resolver to its collaborators: app context, HTTP client, SSL socket
 * factory, logger, event reporter, executor and wait timeout. convert delegates to GslbResolver,
 * which calls back into the getters here for the executor, timeout, locks, logger and client.
 * Every instance registers itself in the static instances list, so a push broadcast can invalidate
 * a domain across all of them.
 */
package com.meizu.gslb2;

import android.content.Context;

import com.meizu.flyme.internet.ssl.AppSSLSocketFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocketFactory;

public class GslbCore {
    /**
     * Instances are added and never removed; readers and writers lock the list itself.
     */
    static List<GslbCore> instances = new ArrayList<GslbCore>();
    private Context context;
    private GslbServerLocator.HttpClient httpClient;
    private SSLSocketFactory sslSocketFactory;
    private long timeoutMillis;
    private GslbResolver resolver;
    private Executor executor;
    private GslbLogger logger;
    private EventReporter reporter;
    /**
     * One monitor per domain, created on demand; the resolver waits on it and the convert task
     * notifies it.
     */
    private Map<String, Object> locks = new HashMap<String, Object>();

    private GslbCore(Context context,
                     GslbServerLocator.HttpClient httpClient,
                     StatsSink reporter,
                     GslbLogListener logger,
                     Executor executor,
                     long timeoutMillis) {
        this.context = context.getApplicationContext();
        sslSocketFactory = new AppSSLSocketFactory(this.context);
        // Without a supplied client, falls back to a SimpleHttpClient built on the same socket
        // factory.
        this.httpClient = httpClient != null ? httpClient : new SimpleHttpClient(sslSocketFactory);
        this.reporter = new EventReporter(this.context, reporter);
        this.logger = new GslbLogger(logger);
        if (executor == null) {
            this.executor = new AsyncExecutor();
        } else {
            this.executor = executor;
        }
        this.timeoutMillis = timeoutMillis;
        this.resolver = new GslbResolver(this);
        synchronized (instances) {
            instances.add(this);
        }
    }

    public GslbCore(Context context) {
        // Defaults: built-in client, no stats sink, no logging, AsyncExecutor, and a 500 ms wait
        // for a server answer.
        this(context, null, null, null, null, 500);
    }

    Context getContext() {
        return context;
    }

    GslbServerLocator.HttpClient getHttpClient() {
        return httpClient;
    }

    long getTimeoutMillis() {
        return timeoutMillis;
    }

    Executor getExecutor() {
        return executor;
    }

    GslbLogger getLogger() {
        return logger;
    }

    EventReporter getReporter() {
        return reporter;
    }

    void invalidate(String domain) {
        this.resolver.invalidate(domain);
    }

    /**
     * Synchronized on the core so that two threads asking for the same domain always get the same
     * lock object; entries are never evicted.
     */
    synchronized Object getLock(String key) {
        Object lock = this.locks.get(key);
        if (lock == null) {
            lock = new Object();
            this.locks.put(key, lock);
        }
        return lock;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public IpInfo convert(String domain, Map<String, String> params) {
        return resolver.convert(domain, params);
    }
}
