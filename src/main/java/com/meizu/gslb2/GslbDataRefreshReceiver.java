/*
 * Listens for the gslb push broadcast and invalidates the named domains in every live GslbCore.
 * The intent extra is parsed on a background thread. Each name is passed to GslbCore.invalidate,
 * which drops both the stored response and the in-memory entry.
 */
package com.meizu.gslb2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.flyme.internet.async.AsyncRunner;

import org.json.JSONArray;
import org.json.JSONObject;

public class GslbDataRefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        if ("com.meizu.flyme.gslb.push.broadcast".equals(intent.getAction())) {
            // Parsing and invalidation run on AsyncRunner rather than on the thread that calls
            // onReceive.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    String data = intent.getStringExtra("gslb");
                    String[] names = parseInvalidateNames(data);
                    if (names != null && names.length > 0) {
                        for (int i = 0; i < names.length; ++i) {
                            // The list is locked once per name, so instances created in the
                            // meantime are included for later names.
                            synchronized (GslbCore.instances) {
                                for (GslbCore gslb : GslbCore.instances) {
                                    gslb.invalidate(names[i]);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Expects an object whose gslb.invalidate array holds items with a name field; null data, bad
     * JSON or any missing field returns null and nothing is invalidated.
     */
    private String[] parseInvalidateNames(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.getJSONArray("gslb.invalidate");
            String[] names = new String[array.length()];
            for (int i = 0; i < names.length; ++i) {
                json = array.getJSONObject(i);
                names[i] = json.getString("name");
            }
            return names;
        } catch (Exception e) {
        }
        return null;
    }
}
