/*
 * Keeps the envelope's code next to its message, so an onError handler can tell an API refusal
 * from a network failure.
 */
package com.meizu.flymelab.data.api.error;

import com.android.volley.VolleyError;

/**
 * A reply of the feature API whose code is not success.
 */
public class ApiException extends VolleyError {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
