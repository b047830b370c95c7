/*
 * Stand-in for the account sign-in SDK (the account service can't be had here). The signed-in
 * account is the setting mz.account; with none, sign-in needs the system's add-account screen. A
 * token is made from the account, the scope and the app, and is handed only while the network is up.
 */
package com.meizu.account.oauth;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MzAuthenticator {
    private final Context context;
    private final String scope;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MzAuthenticator(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    /** Answers on the main thread; the two flags and the options are the real SDK's and change nothing here. */
    public void getAuthToken(boolean showUi, boolean invalidate, Object options, OnMzAuthListener listener) {
        handler.post(() -> {
            String account = System.getProperty("mz.account");
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                listener.onError(2, "network unavailable");
            } else if (account == null || account.isEmpty()) {
                listener.onHandleIntent(new Intent(Settings.ACTION_ADD_ACCOUNT));
            } else {
                listener.onSuccess(token(account));
            }
        });
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    private String token(String account) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (account + "|" + scope + "|" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
