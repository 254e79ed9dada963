/*
 * A text view whose three constructors all load fonts/arial.ttf from the app assets and set it as
 * the typeface. Views built in code and views inflated from layout XML therefore share one font.
 */
package com.sydatra.icontact.iphonex.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextIOS extends TextView {

    public TextIOS(Context context) {
        super(context);
        applyFont();
    }

    public TextIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextIOS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Each instance creates its own Typeface from the asset when it is constructed.
     */
    private void applyFont() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf");
        setTypeface(myTypeface);
    }
}
