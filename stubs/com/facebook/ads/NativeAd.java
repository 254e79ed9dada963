/*
 * Stand-in for the ad service SDK, which is not rebuilt here: no network, no ads shown.
 * Only the members this app calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Native ad. Loading reports it loaded at once, with empty texts. */
public class i implements a {

    private j listener;

    public i(Context context, String placementId) {
    }

    public void a(j listener) {
        this.listener = listener;
    }

    /** Load. */
    public void i() {
        listener.a(this);
    }

    /** Title. */
    public String l() {
        return "";
    }

    /** Body. */
    public String m() {
        return "";
    }

    /** Call to action. */
    public String n() {
        return "";
    }

    /** Social context. */
    public String o() {
        return "";
    }

    /** Sponsored label. */
    public String p() {
        return "";
    }

    /** Registers the ad's views for clicks; without the service no click goes anywhere. */
    public void a(View adView, MediaView media, AdIconView icon, List<View> clickableViews) {
    }
}
