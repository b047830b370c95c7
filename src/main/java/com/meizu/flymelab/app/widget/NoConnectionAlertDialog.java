/*
 * Builds an alert at construction time from string resources, with one button that opens the
 * system Settings screen and one with no listener. showDialog creates and keeps a dialog only when
 * none is currently showing, so repeated calls do not stack dialogs. dismissDialog cancels it and
 * drops the context. After that, the settings button only logs a warning.
 */
package com.meizu.flymelab.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.meizu.flymelab.R;
import com.meizu.flymelab.util.Logger2;

import flyme.support.v7.app.d;

public class NoConnectionAlertDialog extends d.a {
    /**
     * Set to null by dismissDialog; the button listener reads this field each time it is clicked.
     */
    private Context context;
    private d dialog;

    public NoConnectionAlertDialog(Context context) {
        super(context);
        this.context = context;

        buildDialog();
    }

    private void buildDialog() {
        // With a null context nothing is configured.
        if (context != null) {
            a(context.getApplicationContext().getString(R.string.status_no_network));

            a(context.getApplicationContext().getString(R.string.btn_set_network), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // NEW_TASK with CLEAR_TASK opens Settings in its own task.
                    Intent i = new Intent(Settings.ACTION_SETTINGS);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // Starts Settings only while the field still holds an Activity. After
                    // dismissDialog, or with a non-Activity context, it just logs a warning.
                    if (context != null && context instanceof Activity) {
                        context.startActivity(i);
                    } else {
                        Logger2.warn("NoConnectionAlertDialog", "context is null or context isn't instance of Activity");
                    }

                }
            });

            b(context.getApplicationContext().getString(R.string.btn_cancel), null);
        }

    }

    public void showDialog() {
        if (!isShowing()) {
            dialog = e();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Clears the context even when no dialog was ever created.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
        context = null;

    }
}
