/*
 * Response envelope around a page of results: an int code, a message and a PageBean payload. Only
 * code 0 counts as success.
 */
package com.cydarex.qkmovie.bean;

import androidx.annotation.NonNull;

/**
 * response封装bean
 */

public class PageResponseBean<T> {
    private int code;

    private String msg;

    private PageBean<T> data;

    public int getCode() {
        return code;
    }

    public PageBean<T> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccessful() {
        return code == 0;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(PageBean<T> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the three fields on separate lines. data appears through PageBean's own toString,
        // or as "null" when unset.
        return "code:" + getCode() + "\nmsg:" + getMsg() + "\ndata:" + getData();
    }
}
