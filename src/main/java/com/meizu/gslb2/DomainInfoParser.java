/*
 * Turns a stored or freshly fetched resolve response into a DomainIpInfo. The envelope carries
 * name, key and load_time, with the server reply under body. parseDomainInfo reads these fields,
 * then collectIps gathers ip strings from the targets and baks arrays into one ordered list
 * without duplicates, and that list becomes the IpInfo entries. A response already past its
 * lifetime yields null, which GslbResolver treats as a reason to query the server again.
 */
package com.meizu.gslb2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DomainInfoParser {
    /**
     * Appends each item's ip in array order, skipping items without an ip and ips already present;
     * a null array adds nothing.
     */
    private static void collectIps(JSONArray array, List<String> ips) throws JSONException {
        if (array != null) {
            JSONObject item;
            for (int i = 0, n = array.length(); i < n; ++i) {
                item = array.getJSONObject(i);
                if (item.has("ip")) {
                    String ip = item.getString("ip");
                    if (!ips.contains(ip)) {
                        ips.add(ip);
                    }
                }
            }
        }
    }

    public static DomainIpInfo parseDomainInfo(JSONObject json) throws JSONException {
        DomainIpInfo info = null;
        if (json != null) {
            String domain = json.getString("name");
            String key = json.getString("key");
            long loadTime = json.getLong("load_time");
            json = json.getJSONObject("body");
            int code = json.getInt("code");
            // These two codes yield an entry with no ips that lives five hours (18,000,000 ms)
            // from load_time.
            if (code == 110006 || code == 110002) {
                info = new DomainIpInfo(domain, key, 5 * 60 * 60 * 1000, loadTime);
            } else {
                JSONObject value = json.getJSONObject("value");
                // expire is given in minutes
                long expire = value.optLong("expire", 5 * 60);
                // The default of 300 minutes gives 18,000,000 ms; expire 10, for example, keeps
                // the entry only until loadTime + 600,000 ms, and after that null is returned.
                if (System.currentTimeMillis() < loadTime + expire * 60 * 1000) {
                    info = new DomainIpInfo(domain, key, expire * 60 * 1000, loadTime);

                    List<String> ips = new ArrayList<String>();
                    // targets are collected first, so a bak ip never comes before a target ip, and
                    // the first IpInfo handed out is a target whenever one exists.
                    collectIps(value.optJSONArray("targets"), ips);
                    collectIps(value.optJSONArray("baks"), ips);
                    List<IpInfo> ipInfos = new ArrayList<IpInfo>();
                    for (String ip : ips) {
                        ipInfos.add(new IpInfo(info, ip));
                    }
                    info.addIpInfos(ipInfos);
                }
            }
        }
        return info;
    }
}
