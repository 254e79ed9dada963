/*
 * Stand-in for the ad service SDK, which is not rebuilt here: no network, no ads shown.
 * Only the members this app calls.
 */
package com.facebook.ads;

import android.content.Context;

/** Interstitial ad. Nothing loads without the service, so there is never one to show. */
public class e implements a {

    public e(Context context, String placementId) {
    }

    /** Load: no service to load from. */
    public void a() {
    }

    /** Listener: nothing loads, so it is never called. */
    public void a(g listener) {
    }

    /** Show: false, nothing was loaded. */
    public boolean b() {
        return false;
    }
}
