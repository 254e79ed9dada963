/*
 * Stand-in for the ad service SDK, which is not rebuilt here: no network, no ads shown.
 * Only the members this app calls.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The ad's icon. Empty without the service, so it takes no room. */
public class AdIconView extends FrameLayout {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
