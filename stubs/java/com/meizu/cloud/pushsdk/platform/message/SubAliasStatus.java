/* Stand-in for the push service's alias subscription result (the app sets no alias). */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
