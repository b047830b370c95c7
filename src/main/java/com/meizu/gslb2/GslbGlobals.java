package com.meizu.gslb2;

/**
 * Process-wide settings; set them before the first GslbCore is made.
 */
public class GslbGlobals {
    /** Folder of the resolver's disk cache. */
    public static String storageLocation;
}
