/*
 * A checked exception for download failures that records which stage failed, built either from a
 * message or by wrapping the original cause.
 */
package com.obrilor.toolkits.android.tksdk.common.error;

public class DownloadException extends Exception {
    public final FailureStage stage;

    public DownloadException(FailureStage stage, String msg) {
        super(msg);
        this.stage = stage;
    }

    public DownloadException(FailureStage stage, Throwable originE) {
        super(originE);
        this.stage = stage;
    }

    public enum FailureStage {
        /**
         * Each stage carries a fixed integer code from 1 to 5, exposed through value.
         */
        DownloadFailed(1),
        SaveToLocalFailed(2),
        DecompressFailed(3),
        VerifyFailed(4),
        LocalUpdateTaskFailed(5);

        public final int value;

        FailureStage(int _value) {
            value = _value;
        }
    }
}
