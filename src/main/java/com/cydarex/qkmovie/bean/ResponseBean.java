/*
 * Wraps a server reply: a numeric code, a message and a typed data payload.
 */
package com.cydarex.qkmovie.bean;

import androidx.annotation.NonNull;

/**
 * response封装bean
 */
public class ResponseBean<T> {
    private int code;

    private String msg;

    private T data;

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccessful() {
        // Only code 0 counts as success; any other code is a failure.
        return code == 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "code:" + code + "\nmsg:" + getMsg() + "\ndata:" + getData();
    }
}
