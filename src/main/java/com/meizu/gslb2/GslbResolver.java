/*
 * Resolves a domain plus params to a preferred IpInfo through three layers: an in-memory cache, a
 * file store of raw server responses and a live server query. convert checks the cache first. On a
 * miss it submits a ConvertTask for the key, waits on the per-domain lock for at most the core
 * timeout, then reads the cache again. The task loads the stored response or queries the server,
 * parses it, always puts some entry into the cache and notifies the lock. A cache key is the
 * domain followed by its sorted params joined together.
 */
package com.meizu.gslb2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.meizu.log.FileStorage;

class GslbResolver {
    /**
     * One task per cache key, reused across calls and never removed, so concurrent callers share
     * it.
     */
    private Map<String, ConvertTask> convertTasks = new HashMap<String, ConvertTask>();
    private GslbServerLocator locator;
    private FileStorage storage;
    private GslbCore core;
    /**
     * Keyed like convertTasks and guarded by locking this map; an entry without ips still counts
     * as present.
     */
    private Map<String, DomainIpInfo> domainCache = new HashMap<String, DomainIpInfo>();

    public GslbResolver(GslbCore core) {
        this.core = core;
        locator = new GslbServerLocator(core);
        storage = new FileStorage(GslbGlobals.storageLocation, "gslb_global_storage");
    }

    /**
     * Returns the first ip of an unexpired entry. An expired entry is removed so that the next
     * task fetches again. An entry with no ips returns null but stays in the cache.
     */
    private IpInfo getFromCache(String key, String logMsg) {
        synchronized (domainCache) {
            DomainIpInfo info = domainCache.get(key);
            if (info != null) {
                if (!info.isExpired()) {
                    if (info.getFirstIpInfo() != null) {
                        core.getLogger().logWarning(logMsg);
                        return info.getFirstIpInfo();
                    }
                } else {
                    core.getLogger().logDebug(logMsg + " expired, remove it!");
                    domainCache.remove(key);
                }
            }
        }
        return null;
    }

    /**
     * Get-or-create under the map lock; the lock and params passed on the first call for a key are
     * the ones kept.
     */
    private ConvertTask newConvertTask(Object lock,
                                       String domain,
                                       String key,
                                       Map<String, String> params) {
        synchronized (convertTasks) {
            ConvertTask task = convertTasks.get(key);
            if (task == null) {
                task = new ConvertTask(lock, domain, key, params);
                convertTasks.put(key, task);
            }
            return task;
        }
    }

    void invalidate(String domain) {
        // Rebuilds the key from GslbConfig's params, so only the entry stored under exactly those
        // params is dropped; with none configured the key is the bare domain.
        String key = domain + GslbUtils.buildQueryString(GslbConfig.getInstance().getDomainParams(domain));
        storage.remove(key);
        synchronized (domainCache) {
            domainCache.remove(key);
        }
    }

    public IpInfo convert(String domain, Map<String, String> params) {
        String key = domain + GslbUtils.buildQueryString(params);
        // The lock is per domain, not per key, so waits for different params of one domain share a
        // monitor and any notify wakes them all.
        Object lock = core.getLock(domain);
        IpInfo ipInfo = getFromCache(key, "convert " + domain + " from cache[0]");
        if (ipInfo == null) {
            // Submitting while holding the lock means the task's notifyAll, which needs the same
            // monitor, waits until this thread releases it in wait.
            synchronized (lock) {
                core.getExecutor().execute(newConvertTask(lock, domain, key, params));
                try {
                    // Waits at most timeoutMillis (500 ms by default); a timeout is not an error,
                    // because the second cache read decides the result.
                    lock.wait(core.getTimeoutMillis());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and falls through to the cache read.
                    Thread.currentThread().interrupt();
                }
            }
            // Null here means the task did not finish in time or produced only an entry without
            // ips.
            ipInfo = getFromCache(key, "convert " + domain + " from cached[1]!");
        }
        return ipInfo;
    }

    private class ConvertTask implements Runnable {
        Map<String, String> params;
        String domain;
        String key;
        Object lock;
        /**
         * Prevents the same task from running twice at once; it is checked outside the monitor and
         * again inside it.
         */
        boolean running;

        ConvertTask(Object lock, String domain, String key, Map<String, String> params) {
            this.lock = lock;
            this.domain = domain;
            this.key = key;
            this.params = params;
        }

        private void doConvert() {
            JSONObject json = null;
            DomainIpInfo info = null;
            // Stored responses are tried before the network; the bytes are decoded with the
            // platform charset.
            byte[] data = storage.get(key);
            if (data != null && data.length > 0) {
                String txt = new String(data);
                core.getLogger().logInfo("load response:" + txt);
                try {
                    json = new JSONObject(txt);
                } catch (JSONException e) {
                    core.getLogger().logException("load from global storage", e);
                }
            }
            if (json != null) {
                try {
                    // parseDomainInfo returns null for a stored response past its lifetime, which
                    // falls through to a server query below.
                    info = DomainInfoParser.parseDomainInfo(json);
                    core.getLogger().logWarning("convert " + domain + " from global storage success");
                } catch (JSONException e) {
                    core.getLogger().logException("parser from storage response", e);
                    if (data != null) {
                        // 本地配置文件出了问题，删之
                        storage.remove(key);
                    }
                }
            }
            // Reached when nothing usable was stored or the stored response had expired.
            if (info == null) {
                try {
                    json = locator.queryIps(domain, key, params);
                    if (json != null) {
                        core.getLogger().logWarning("convert " + domain + " from server success");
                        // The raw envelope is persisted before parsing, so it is reused on the
                        // next miss until it expires or is invalidated.
                        storage.put(key, json.toString().getBytes());
                        info = DomainInfoParser.parseDomainInfo(json);
                    } else {
                        core.getLogger().logWarning("convert " + domain + " from server failed");
                    }
                } catch (Exception e) {
                    core.getLogger().logException("convert " + domain + " form server", e);
                }
                if (info == null) {
                    // placeholder entry without ips, expires almost at once
                    info = new DomainIpInfo(domain, key, 120, System.currentTimeMillis());
                }
            }
            // Always stores an entry, even the empty placeholder, so waiters find a result and
            // run() sees the key as present.
            synchronized (domainCache) {
                domainCache.put(key, info);
            }
            // Wakes every thread waiting on this domain's lock; each one then reads the cache
            // again.
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            if (!running) {
                synchronized (this) {
                    if (!running) {
                        core.getLogger().logInfo("ready to convert");
                        running = true;
                        boolean containsKey = false;
                        synchronized (domainCache) {
                            containsKey = domainCache.containsKey(key);
                        }
                        // An existing entry blocks a new fetch until getFromCache drops it on
                        // expiry or invalidate removes it.
                        if (!containsKey) {
                            doConvert();
                        } else {
                            // A cached entry without ips: wake the waiting callers at once.
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }
                        running = false;
                    } else {
                        core.getLogger().logInfo("convert running[1] in synchronized block");
                    }
                }
            } else {
                core.getLogger().logInfo("convert running[0]");
            }
        }
    }
}
