package com.obrilor.playsdk.constant;

/**
 * Stand-in for the video SDK's error value (not served): a code and the reason.
 */
public class FSError {
    public final int code;
    public final String msg;

    public FSError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "FSError{code=" + code + ", msg=" + msg + "}";
    }
}
