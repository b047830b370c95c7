/*
 * Stand-in for the UI library's consent dialog, under the obfuscated name the app calls: a message,
 * a "Don't ask again" check box (checked at first) and Agree / Disagree buttons. The callback gets
 * the dialog, the check box's state and whether the user agreed.
 */
package flyme.support.v7.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

public class m {
    public interface a {
        void a(DialogInterface dialog, boolean isPrompt, boolean isChecked);
    }

    private final Activity activity;
    private final int theme;
    private String message;
    private a callback;

    public m(Activity activity, int theme) {
        this.activity = activity;
        this.theme = theme;
    }

    /** Message. */
    public void a(String message) {
        this.message = message;
    }

    public void a(a callback) {
        this.callback = callback;
    }

    /** Builds the dialog. */
    public Dialog d() {
        final CheckBox dontAsk = new CheckBox(activity);
        dontAsk.setText("Don't ask again");
        dontAsk.setChecked(true);
        return new AlertDialog.Builder(activity, theme)
                .setMessage(message)
                .setView(dontAsk)
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> callback.a(dialog, dontAsk.isChecked(), true))
                .setNegativeButton("Disagree", (dialog, which) -> callback.a(dialog, dontAsk.isChecked(), false))
                .create();
    }
}
