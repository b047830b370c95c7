/* Stand-in for the push service's switch status. */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
    private final boolean switchThroughMessage;

    public PushSwitchStatus(boolean switchThroughMessage) {
        this.switchThroughMessage = switchThroughMessage;
    }

    public boolean isSwitchThroughMessage() {
        return switchThroughMessage;
    }
}
