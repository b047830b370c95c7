/*
 * Stand-in for the UI library's alert dialog (d) and its builder (d.a), under the obfuscated
 * names the app calls, on the platform AlertDialog.
 */
package flyme.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class d extends AlertDialog {
    d(Context context, int theme) {
        super(context, theme);
    }

    public static class a {
        private final Context context;
        private final int theme;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int iconAttribute;
        private boolean cancelable = true;

        public a(Context context) {
            this(context, 0);
        }

        public a(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /** Message. */
        public a a(String message) {
            this.message = message;
            return this;
        }

        /** Message from a string resource. */
        public a a(int messageId) {
            // getString drops any styling in the resource, while the library's builder reads it
            // with getText and keeps it; the button setters below do the same.
            return a(context.getString(messageId));
        }

        /** Icon from a theme attribute. */
        public a b(int attribute) {
            iconAttribute = attribute;
            return this;
        }

        public a a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Positive button. */
        public a a(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public a a(int textId, DialogInterface.OnClickListener listener) {
            return a(context.getString(textId), listener);
        }

        /** Negative button. */
        public a b(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public a b(int textId, DialogInterface.OnClickListener listener) {
            return b(context.getString(textId), listener);
        }

        /** Builds the dialog and shows it. */
        public d e() {
            d dialog = new d(context, theme);
            dialog.setMessage(message);
            if (iconAttribute != 0) {
                dialog.setIconAttribute(iconAttribute);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }
    }
}
