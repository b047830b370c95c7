/*
 * A Robolectric test used as a launcher, not as a check: it asserts nothing and reports through
 * standard output and a PNG file. It sets up the device, installs packages, builds the intent from
 * system properties, starts the activity, lets time pass, optionally clicks a dialog button, then
 * draws and reads the screen.
 */
package com.meizu.flymelab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app on the stand-in servers, opens an activity
 * (start.activity, else the launcher) with the extras in start.extras ("name=value|name=value";
 * true/false, whole numbers, numbers ending in L, else text), answers a first dialog when
 * start.answer is "yes" or "no", runs for start.millis, prints the screen's text and saves it as
 * target/screen.png. Apps named in start.packages (comma-separated) are installed first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Clears the recorded server requests so the final printout lists only this run's
        // requests.
        TestEnv.SERVER.requests.clear();
        TestEnv.device();
        TestEnv.install(System.getProperty("start.packages", "com.meizu.gamemode,com.meizu.smartreply").split(","));
        Intent intent = new Intent().setClassName(TestEnv.context(),
                System.getProperty("start.activity", "com.meizu.flymelab.app.activity.FlymeLabActivity"));
        // The bar is escaped because split takes a regular expression. The default empty text
        // gives one empty entry, which the eq check skips along with any entry that has no name
        // before the equals sign.
        for (String extra : System.getProperty("start.extras", "").split("\\|")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                String name = extra.substring(0, eq);
                String value = extra.substring(eq + 1);
                // The checks run in this order: flag=true gives a boolean, n=12 an int, n=12L a
                // long 12 and n=1.5 text. A plain number beyond the int range matches the int
                // pattern, and Integer.parseInt throws, failing the run; such values need the L
                // suffix.
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(name, Boolean.parseBoolean(value));
                } else if (value.matches("-?\\d+")) {
                    intent.putExtra(name, Integer.parseInt(value));
                } else if (value.matches("-?\\d+L")) {
                    intent.putExtra(name, Long.parseLong(value.substring(0, value.length() - 1)));
                } else {
                    intent.putExtra(name, value);
                }
            }
        }
        // The class named by start.activity must exist and extend Activity; setup takes it through
        // create, start and resume before any time passes.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        long millis = Long.parseLong(System.getProperty("start.millis", "3000"));
        TestEnv.run(millis);
        String answer = System.getProperty("start.answer", "");
        // Only the most recent dialog is considered, and any answer other than yes clicks the
        // negative button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!answer.isEmpty() && dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(answer.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            // A second run of the same length lets the click's effects settle before the screen is
            // captured.
            TestEnv.run(millis);
        }
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so an unmeasured window still gets a 1 by 1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        StringBuilder text = new StringBuilder();
        collect(screen, text);
        dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // The dialog has its own window, so it is drawn onto the same canvas, centred over the
            // activity.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            text.append("[dialog]\n");
            collect(dialogView, text);
        }
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + " ===\n" + text
                + "=== requests to the stand-in servers ===\n" + String.join("\n", TestEnv.SERVER.requests));
    }

    private static void collect(View view, StringBuilder text) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees add no
        // text.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Text is gathered depth first in child order, one line per non-empty TextView.
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
