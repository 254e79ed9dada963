/*
 * Stand-in for the ad service SDK, which is not rebuilt here: no network, no ads shown.
 * Only the members this app calls.
 */
package com.facebook.ads;

/** An ad error. */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** The error message. */
    public String getErrorMessage() {
        return message;
    }
}
