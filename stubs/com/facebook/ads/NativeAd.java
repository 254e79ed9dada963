/*
 * Stand-in for the ad service SDK, which is not rebuilt here: no network, no ads shown.
 * Only the members this app calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Native ad. Loading reports it loaded at once, with empty texts. */
public class NativeAd implements Ad {

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Calls back before loadAd returns, on the caller's thread; the SDK loads in the
        // background and calls back later.
        listener.onAdLoaded(this);
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getSponsoredTranslation() {
        return "";
    }

    /** Registers the ad's views for clicks; without the service no click goes anywhere. */
    public void registerViewForInteraction(View adView, MediaView media, AdIconView icon, List<View> clickableViews) {
    }
}
