/* Stand-in for the account sign-in SDK's callback. */
package com.meizu.account.oauth;

import android.content.Intent;

public interface OnMzAuthListener {
    /** Sign-in needs a screen: the caller starts this intent for a result and asks again on RESULT_OK. */
    void onHandleIntent(Intent intent);

    /** Code 2: no network. */
    void onError(int code, String message);

    void onSuccess(String token);
}
