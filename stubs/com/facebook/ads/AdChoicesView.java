/*
 * Stand-in for the ad service SDK, which is not rebuilt here: no network, no ads shown.
 * Only the members this app calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The AdChoices mark of a native ad. Empty without the service, so it takes no room. */
public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // The ad is ignored here; the SDK's view shows that ad's AdChoices icon.
        super(context);
    }
}
