/*
 * Stand-in for the UI library's AppCompatActivity: a platform Activity whose action bar and
 * fragment manager are handed out in the library's types.
 */
package flyme.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    public a getSupportActionBar() {
        return getActionBar() == null ? null : new a(getActionBar());
    }

    public FragmentManager getSupportFragmentManager() {
        // Makes a new wrapper of the platform manager on each call, while the support library
        // hands back one manager of its own.
        return new FragmentManager(getFragmentManager());
    }
}
