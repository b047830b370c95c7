/*
 * Generic envelope filled through its setters. The caller's TypeReference fixes T when the reply
 * is parsed, and RequestManager reads the code first, then either the message or the value.
 */
package com.meizu.flymelab.data.model;

/**
 * The feature API's reply envelope: a code (200 for success), a message, a redirect and the value.
 */
public class ResultModel<T> {
    private int code;
    private String message;
    private String redirect;
    /**
     * Left null when the reply carries no value.
     */
    private T value;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
