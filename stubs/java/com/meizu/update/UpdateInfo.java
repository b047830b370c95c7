/* Stand-in for the app update service's answer to an update check. */
package com.meizu.update;

public class UpdateInfo {
    public boolean mExistsUpdate;
    public String mVersionName;
}
