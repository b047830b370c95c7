/*
 * Static helpers for the server query: a network label sent with each request, RSA public key
 * parsing and signature checking for responses, and the deterministic param string that forms
 * cache keys.
 */
package com.meizu.gslb2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class GslbUtils {
    /**
     * Returns wifi when the active network is Wi-Fi, otherwise the SIM operator code when the SIM
     * is ready, otherwise an empty string; it never returns null.
     */
    public static String getNetworkType(Context context) {
        String network = "";

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                network = "wifi";
            }
        }

        if (TextUtils.isEmpty(network)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null &&
                    telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String imsi = telephonyManager.getSimOperator();
                if (imsi != null) {
                    network = imsi;
                }
            }
        }

        return network;
    }

    /**
     * Expects Base64 without line breaks of an X.509 SubjectPublicKeyInfo RSA key.
     */
    public static PublicKey parsePublicKey(String publicKeyBase64)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] bytes = Base64.decode(publicKeyBase64, Base64.NO_WRAP);
        return keyFactory.generatePublic(new X509EncodedKeySpec(bytes));
    }

    public static boolean verifySignature(String text,
                                          String signBase64,
                                          PublicKey key)
            throws UnsupportedEncodingException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            SignatureException {
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initVerify(key);
        // Both the body and the signature are trimmed, so surrounding whitespace never affects
        // verification; the body is hashed as UTF-8.
        signature.update(text.trim().getBytes("UTF-8"));
        return signature.verify(Base64.decode(signBase64.trim(), Base64.NO_WRAP));
    }

    /**
     * Keys are sorted so map order does not change the result, and each key is followed directly
     * by its value with no separators; for example {b=2, a=1} gives a1b2. A null or empty map
     * gives an empty string.
     */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            List<String> keys = new ArrayList<String>(params.keySet());
            Collections.sort(keys, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    return compareKeys((String) o, (String) o2);
                }

                public int compareKeys(String key1, String key2) {
                    return key1 == null ? 0 : key1.compareTo(key2);
                }
            });
            for (String key : keys) {
                String strKey = key;
                String strValue = params.get(key);
                // A null value is appended as the text null.
                query.append(strKey).append(strValue);
            }
        }
        return query.toString();
    }
}
