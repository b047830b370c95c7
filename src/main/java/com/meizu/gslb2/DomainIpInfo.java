/*
 * Holds one resolved domain entry: its cache key, its lifetime and an ordered list of IpInfo
 * candidates. The list is guarded by locking on itself. IpInfo.recordResult locks the same list to
 * move or drop entries, so the head is always the current preferred ip.
 */
package com.meizu.gslb2;

import java.util.LinkedList;
import java.util.List;

class DomainIpInfo {
    private String domain;
    private String key;
    private long expireMillis;
    private long loadTimeMillis;
    /**
     * Package-visible because IpInfo reorders it directly; every access must synchronize on this
     * list.
     */
    LinkedList<IpInfo> ipInfos = new LinkedList<IpInfo>();

    public DomainIpInfo(String domain, String key, long expireMillis, long loadTimeMillis) {
        this.domain = domain;
        this.key = key;
        this.expireMillis = expireMillis;
        this.loadTimeMillis = loadTimeMillis;
    }

    void addIpInfos(List<IpInfo> ipInfos) {
        if (ipInfos != null) {
            synchronized (this.ipInfos) {
                this.ipInfos.addAll(ipInfos);
            }
        }
    }

    /**
     * Expired once the current time passes loadTimeMillis + expireMillis; both are wall-clock
     * milliseconds.
     */
    boolean isExpired() {
        return loadTimeMillis + expireMillis < System.currentTimeMillis();
    }

    String getDomain() {
        return domain;
    }

    /**
     * Returns null for an entry with no ips, which getFromCache treats as a miss.
     */
    IpInfo getFirstIpInfo() {
        synchronized (ipInfos) {
            return ipInfos.size() > 0 ? ipInfos.get(0) : null;
        }
    }

    @Override
    public String toString() {
        return "DomainIpInfo{" +
                "mDomain='" + domain + '\'' +
                ", mKey='" + key + '\'' +
                ", mExpire=" + expireMillis +
                ", mLoadTimeMillis=" + loadTimeMillis +
                ", mIpInfos=" + ipInfos +
                '}';
    }
}
