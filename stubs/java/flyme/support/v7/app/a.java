/*
 * Stand-in for the UI library's action bar, under the obfuscated name the app calls: it drives the
 * platform action bar of the screen.
 */
package flyme.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Title shown or hidden. */
    public void c(boolean show) {
        actionBar.setDisplayShowTitleEnabled(show);
    }

    /** Home shown as "up". */
    public void a(boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Home button enabled. */
    public void b(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** Title text. */
    public void a(String title) {
        actionBar.setTitle(title);
    }
}
