/*
 * A checked exception for failed requests that carries an error type, a detail string and extra
 * info, with both strings marked non-null.
 */
package com.obrilor.toolkits.android.tksdk.common.error;

import androidx.annotation.NonNull;

public final class RequestException extends Exception {
    public final ErrorType errorType;
    @NonNull
    public final String detail;
    @NonNull
    public final String extraInfo;

    public RequestException(final ErrorType errorType, final String msg,
                            @NonNull final String detail) {
        // Delegates with an empty extraInfo, so callers without extra context still fill the
        // non-null field.
        this(errorType, msg, detail, "");
    }

    public RequestException(final ErrorType errorType, final String msg,
                            @NonNull final String detail, @NonNull final String extraInfo) {
        super(msg);
        this.errorType = errorType;

        this.detail = detail;
        this.extraInfo = extraInfo;
    }

    public enum ErrorType {
        NetworkIOFailed,
        ResponseCodeError,
        ResponseBodyEmpty;
    }
}
