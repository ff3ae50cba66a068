/*
 * Holds the Throwable behind a failed image fetch; ImageSDCardCache builds one for each failed
 * download and passes it to onGetFailed.
 */
package com.dormetro.reader.cache;

/**
 * Why an image could not be fetched: the error met.
 */
public class FailedReason {

    private final Throwable cause;

    public FailedReason(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        // The cause can only be read through this text.
        return "FailedReason [" + cause + "]";
    }

}
