/*
 * Stand-in for the UI library's popup menu, under the obfuscated name the app calls, on the
 * platform PopupMenu.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class x {
    public interface b {
        boolean onMenuItemClick(MenuItem item);
    }

    private final PopupMenu popupMenu;

    public x(Context context, View anchor) {
        popupMenu = new PopupMenu(context, anchor);
    }

    public Menu a() {
        return popupMenu.getMenu();
    }

    public void a(final b listener) {
        popupMenu.setOnMenuItemClickListener(listener::onMenuItemClick);
    }

    /** Shows the menu. */
    public void b() {
        popupMenu.show();
    }
}
