/* Stand-in for the push service's tag subscription result (the app subscribes to no tags). */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
