/*
 * Stand-in for the ad service SDK, which is not rebuilt here: no network, no ads shown.
 * Only the members this app calls.
 */
package com.facebook.ads;

/** An ad, as the listeners see it. */
public interface Ad {
}
