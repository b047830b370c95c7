/*
 * Queries the locate service for one domain and returns the verified reply wrapped in the envelope
 * that DomainInfoParser expects. queryIps builds form params and device headers, then posts them
 * through the core's HttpClient. It requires status 200, a non-empty body and a valid signature in
 * the secrete header, then wraps the body with name, key and load_time. Every attempt, whether it
 * succeeds or fails, is timed and sent as one server_request event through RequestReport. The
 * HttpClient and HttpResponse2 interfaces let a caller plug in its own transport.
 */
package com.meizu.gslb2;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.flyme.internet.util.DeviceInfo;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GslbServerLocator {
    private GslbCore gslb;
    /**
     * Parsed lazily on the first signed response and reused for later calls on this locator.
     */
    private PublicKey publicKey;

    GslbServerLocator(GslbCore core) {
        this.gslb = core;
    }

    JSONObject queryIps(String domain,
                        String key,
                        Map<String, String> params)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            SignatureException, InvalidKeySpecException, JSONException {
        gslb.getLogger().logInfo("getIpsByDomain: domain = " + domain);
        // Base fields go in first, so caller params with the same names (version, name,
        // sim_card_sp) override them.
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("version", "2.0");
        // getNetworkType never returns null, so this field is always sent.
        String simCardSp = GslbUtils.getNetworkType(gslb.getContext());
        if (simCardSp != null) {
            postParams.put("sim_card_sp", simCardSp);
        }
        postParams.put("name", domain);
        if (params != null && params.size() > 0) {
            for (String k : params.keySet()) {
                String v = params.get(k);
                // Entries with a null key or value are skipped rather than sent.
                if (k != null && v != null) {
                    postParams.put(k, v);
                }
            }
        }

        Map<String, String> headers = new HashMap<String, String>();
        String imei = DeviceInfo.getImei(gslb.getContext());
        if (imei != null)
            headers.put("X-IMEI", imei);
        String sn = DeviceInfo.getSerial();
        if (sn != null)
            headers.put("X-SN", sn);
        headers.put("X-MAC", "");
        headers.put("X-SDK-VERSION", "2.1.0");

        // The report collects fields as the request proceeds and is sent from the finally block.
        RequestReport report = new RequestReport(gslb.getReporter());
        long begin = SystemClock.elapsedRealtime();
        JSONObject json;
        report.setConvertHost(domain);
        try {
            // The locate URL and, below, the public key can be overridden through system
            // properties.
            GslbServerLocator.HttpResponse2 resp = gslb.getHttpClient()
                    .post(System.getProperty("gslb.locator.url", "https://dns-service.example/interface/locate"), postParams, headers);
            // -1 marks a null response in the report.
            report.setResponseCode(resp == null ? -1 : resp.getCode());
            if (resp != null) {
                if (resp.getCode() == 200) {
                    String respText = resp.getBody();
                    gslb.getLogger().logWarning("server response: " + respText);
                    if (!TextUtils.isEmpty(resp.getHeader("secrete"))) {
                        if (!TextUtils.isEmpty(respText)) {
                            if (publicKey == null) {
                                publicKey = GslbUtils
                                        .parsePublicKey(System.getProperty("gslb.locator.key", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFRh6o89BH2bel0G2Fq0BQXc8+QK9HA1M9fytmpjJKxb3MXpQuSdyWkZPfZJavVMURwY9yvc6WzdHO/5dnmh3zR9LVFaAV+R6i1dGWx4/nm2+qC67rP/cjNZ1oDVvdN4nivFtOdnH5cot7sS7laTz7h7t3dMUUrQ+/v+jQnBG1QwIDAQAB"));
                            }
                            // The signature covers the trimmed body text; a mismatch throws, so an
                            // unsigned or altered reply is never parsed.
                            if (!GslbUtils.verifySignature(respText, resp.getHeader("secrete"), publicKey)) {
                                throw new IOException("server response sign is invalid");
                            }
                            // load_time is set here in wall-clock milliseconds, so the lifetime of
                            // a stored reply counts from this fetch, not from when it is read
                            // back.
                            json = new JSONObject();
                            json.put("name", domain);
                            json.put("key", key);
                            json.put("load_time", System.currentTimeMillis());
                            json.put("body", new JSONObject(respText));
                        } else {
                            throw new IOException("server body is empty");
                        }
                    } else {
                        throw new IOException("server response without a sign");
                    }
                } else {
                    throw new IOException("http code is not 200");
                }
            } else {
                throw new IOException("server response is null");
            }
        } catch (Exception e) {
            String msg = Log.getStackTraceString(e);
            report.setErrorMsg(msg);
            gslb.getLogger().logError(msg);
            // Every failure, including JSON and key errors, is logged and rethrown; ConvertTask
            // catches it and falls back to a placeholder entry.
            throw e;
        } finally {
            // Runs on success and failure alike, after the response code and any error have been
            // set; the time is in elapsed-realtime milliseconds.
            report
                    .setRequestTime(SystemClock.elapsedRealtime() - begin)
                    .report();
        }

        gslb.getLogger().logWarning("json response:" + json);
        return json;
    }

    /**
     * The minimal response view the locator needs: status, one header and the body text.
     */
    public interface HttpResponse2 {
        public String getHeader(String name);

        public int getCode();

        public String getBody();
    }

    /**
     * Transport plug-in; the core builds a default when none is given, and a null return is
     * treated as a failed request.
     */
    public interface HttpClient {
        public GslbServerLocator.HttpResponse2 post(String url,
                                                    Map<String, String> params,
                                                    Map<String, String> headers)
                throws IOException;
    }
}
