/*
 * Wrapper over an optional GslbLogListener that tolerates null; each level forwards with the tag
 * GslbCore, and with no listener every call does nothing.
 */
package com.meizu.gslb2;

class GslbLogger {
    private GslbLogListener logger;

    public GslbLogger(GslbLogListener logger) {
        this.logger = logger;
    }

    public void logInfo(String info) {
        if (logger != null)
            logger.info("GslbCore", info);
    }

    public void logWarning(String info) {
        if (logger != null)
            logger.warn("GslbCore", info);
    }

    public void logDebug(String info) {
        if (logger != null)
            logger.debug("GslbCore", info);
    }

    public void logError(String error) {
        if (logger != null)
            logger.error("GslbCore", error);
    }

    /**
     * Passes the throwable through so the listener can record its stack.
     */
    public void logException(String msg, Throwable e) {
        if (logger != null)
            logger.exception("GslbCore", msg, e);
    }
}
