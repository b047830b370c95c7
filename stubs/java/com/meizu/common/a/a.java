/*
 * Stand-in for the common widget library's permission dialog builder, under the obfuscated name
 * the app calls: a message, an "Always allow" check box and Allow / Refuse buttons; the callback
 * a_2 gets the dialog, the check box's state and whether the user allowed.
 */
package com.meizu.common.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

public class a {
    public interface a_2 {
        void onPerMisssionClick(DialogInterface dialog, boolean isAlwaysAllow, boolean isOk);
    }

    private final Context context;
    private final int theme;
    private String message;
    private a_2 callback;

    public a(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    /** Message. */
    public void a(String message) {
        this.message = message;
    }

    public void a(a_2 callback) {
        this.callback = callback;
    }

    public AlertDialog create() {
        CheckBox alwaysAllow = new CheckBox(context);
        alwaysAllow.setText("Always allow");
        return new AlertDialog.Builder(context, theme)
                .setMessage(message)
                .setView(alwaysAllow)
                .setCancelable(false)
                .setPositiveButton("Allow", (dialog, which) -> callback.onPerMisssionClick(dialog, alwaysAllow.isChecked(), true))
                .setNegativeButton("Refuse", (dialog, which) -> callback.onPerMisssionClick(dialog, alwaysAllow.isChecked(), false))
                .create();
    }
}
