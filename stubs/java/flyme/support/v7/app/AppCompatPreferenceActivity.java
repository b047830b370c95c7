/*
 * Stand-in for the UI library's preference screen: a platform PreferenceActivity whose action bar
 * is handed out as the library's type by b().
 */
package flyme.support.v7.app;

import android.preference.PreferenceActivity;

public class AppCompatPreferenceActivity extends PreferenceActivity {
    public a b() {
        return getActionBar() == null ? null : new a(getActionBar());
    }
}
