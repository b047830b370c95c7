/*
 * Stand-in for the pull-to-refresh library's listeners.
 */
package com.meizu.ptrpullrefreshlayout;

public class Listener {
    public interface OnPullRefreshListener {
        void startGetData();
    }
}
