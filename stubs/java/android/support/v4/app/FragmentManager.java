/*
 * Stand-in for the old support library's fragment manager, on the platform one.
 */
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    /**
     * Unlike the library's abstract class, publicly constructible here.
     */
    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
