/*
 * Stand-in for the ad service SDK, which is not rebuilt here: no network, no ads shown.
 * Only the members this app calls.
 */
package com.facebook.ads;

import android.content.Context;

/** Interstitial ad. Nothing loads without the service, so there is never one to show. */
public class InterstitialAd implements Ad {

    /**
     * Both arguments are dropped, while the SDK keeps them for its ad requests.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /** No service to load from. */
    public void loadAd() {
    }

    /** Nothing loads, so the listener is never called. */
    public void setAdListener(InterstitialAdListener listener) {
    }

    /** False: nothing was loaded. */
    public boolean show() {
        return false;
    }
}
