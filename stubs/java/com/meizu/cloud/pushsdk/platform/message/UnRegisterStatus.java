/* Stand-in for the push service's unregistration result (the app never unregisters). */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
