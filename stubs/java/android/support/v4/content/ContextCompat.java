/*
 * Stand-in for the old support library's ContextCompat.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        // No pre-API-23 fallback, unlike the library.
        return context.getColor(id);
    }
}
