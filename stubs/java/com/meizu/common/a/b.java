/*
 * Stand-in for the common widget library's notice, under the obfuscated name the app calls. Built
 * with a(Context, text, ...) it is a coloured toast; built with b(Context) and given a content
 * view it is a notice that slides in at the top of the screen (or at the given y) and reports taps
 * to its b_2 listener.
 */
package com.meizu.common.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public class b {
    public interface b_2 {
        void onClick(b notice);
    }

    private static final long SLIDE_SHOW_MS = 3000;

    private final Context context;
    private View content;
    private TextView text;
    private int duration = Toast.LENGTH_SHORT;
    private int gravity = Gravity.TOP;
    private int y;
    private b_2 listener;
    private PopupWindow window;

    public b(Context context) {
        this.context = context;
    }

    /** A toast with this text; duration 1 is long. */
    public static b a(Context context, String message, int duration, int style) {
        b toast = new b(context);
        toast.text = new TextView(context);
        toast.text.setText(message);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        toast.text.setPadding(padding, padding / 2, padding, padding / 2);
        toast.text.setBackgroundColor(Color.WHITE);
        toast.duration = duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        toast.content = toast.text;
        return toast;
    }

    /** Text colour. */
    public void a(int color) {
        text.setTextColor(color);
    }

    /** Frame colour. */
    public void b(int color) {
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        frame.setStroke(Math.max(1, (int) context.getResources().getDisplayMetrics().density), color);
        text.setBackground(frame);
    }

    /** Long duration. */
    public void a(boolean longDuration) {
        duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    /** Shows the toast. */
    public void a() {
        Toast toast = new Toast(context);
        toast.setView(content);
        toast.setDuration(duration);
        toast.show();
    }

    /** The notice's content. */
    public void a(View content) {
        this.content = content;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Shows the notice; it stays until c() when sticky, else it slides out after a while. */
    public void b(boolean sticky) {
        if (window == null) {
            window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setAnimationStyle(android.R.style.Animation_Toast);
            content.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(this);
                }
            });
        }
        if (!window.isShowing() && context instanceof Activity && !((Activity) context).isFinishing()) {
            window.showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, 0, y);
        }
        if (!sticky) {
            content.postDelayed(this::c, SLIDE_SHOW_MS);
        }
    }

    /** Shows the notice for a while. */
    public void b() {
        b(false);
    }

    /** Hides the notice. */
    public void c() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /** Y offset from the gravity's edge. */
    public void d(int y) {
        this.y = y;
    }

    public void e(int gravity) {
        this.gravity = gravity;
    }
}
