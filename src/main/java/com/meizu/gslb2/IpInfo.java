/*
 * One candidate ip for a domain entry, together with its health counters. recordResult classifies
 * a status code through ResponseClassifier and updates the counters and availability. On any
 * result other than full success it moves this ip to the tail of its DomainIpInfo list or removes
 * it, so getFirstIpInfo rotates to the next candidate.
 */
package com.meizu.gslb2;

public class IpInfo {
    private DomainIpInfo domainInfo;
    private String ip;
    private boolean available = true;
    private int errorCount;
    private int weakErrorCount;
    private int weakSuccessCount;

    IpInfo(DomainIpInfo domainInfo, String ip, int errorCount, int weakErrorCount, int weakSuccessCount) {
        this.domainInfo = domainInfo;
        this.ip = ip == null ? null : ip.trim();
        this.errorCount = errorCount;
        this.weakSuccessCount = weakSuccessCount;
        this.weakErrorCount = weakErrorCount;
        updateAvailability();
    }

    IpInfo(DomainIpInfo domainInfo, String ip) {
        this(domainInfo, ip, 0, 0, 0);
    }

    public String getIp() {
        return ip;
    }

    boolean isAvailable() {
        return available;
    }

    /**
     * The ip becomes unavailable once any counter passes its limit: more than 2 errors, 4 weak
     * errors or 6 weak successes. For example, the third ERROR makes errorCount 3 and marks the ip
     * unavailable.
     */
    void updateAvailability() {
        if (errorCount > 2 || weakErrorCount > 4 || weakSuccessCount > 6) {
            available = false;
        } else {
            available = true;
        }
    }

    /**
     * Returns true only for a full SUCCESS; the code is classified against the owning entry's
     * domain, so per-domain invalid codes count as success.
     */
    public boolean recordResult(int code) {
        boolean success = true;
        ResponseClassifier.ResponseResult result = ResponseClassifier.classify(domainInfo.getDomain(), code);
        switch (result) {
            // A full success resets every counter and leaves the ip at its current position.
            case SUCCESS:
                errorCount = 0;
                weakErrorCount = 0;
                weakSuccessCount = 0;
                available = true;
                break;
            case SUCCESS_WEAK:
                ++weakSuccessCount;
                updateAvailability();
                break;
            case ERROR:
                ++errorCount;
                updateAvailability();
                break;
            case ERROR_WEAK:
                ++weakErrorCount;
                updateAvailability();
                break;
            default:
                break;
        }
        if (result != ResponseClassifier.ResponseResult.SUCCESS) {
            success = false;
            // move the ip to the end of the list, or drop it if no longer available
            synchronized (domainInfo.ipInfos) {
                // IpInfo does not override equals, so only this exact object is removed.
                domainInfo.ipInfos.remove(this);
                // An unavailable ip is dropped from this list; it only reappears when a new entry
                // is parsed.
                if (isAvailable()) {
                    domainInfo.ipInfos.addLast(this);
                }
            }
        }
        return success;
    }

    @Override
    public String toString() {
        return "IpInfo{" +
                "mIp='" + ip + '\'' +
                ", mAvailable=" + available +
                ", mErrorCount=" + errorCount +
                ", mWeakErrorCount=" + weakErrorCount +
                ", mWeakSuccessCount=" + weakSuccessCount +
                '}';
    }
}
