/*
 * Stand-in for the usage statistics SDK's configuration, under the obfuscated name the app calls.
 */
package com.meizu.statsapp.v3;

public class a_2 {
    boolean debug;
    boolean offline;

    /** Debug logging on or off. */
    public a_2 a(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Offline: collect but upload nothing (on until the user has consented). */
    public a_2 b(boolean offline) {
        this.offline = offline;
        return this;
    }
}
