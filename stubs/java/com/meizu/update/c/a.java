/* Stand-in for the app update service's check callback; status 0 means the check succeeded. */
package com.meizu.update.c;

import com.meizu.update.UpdateInfo;

public interface a {
    void a(int status, UpdateInfo info);
}
