/*
 * An edit text whose three constructors all load fonts/ioslightfont.ttf from the app assets and
 * set it as the typeface. Fields built in code and fields inflated from layout XML therefore look
 * the same.
 */
package com.sydatra.icontact.iphonex.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EdtIOS extends EditText {

    public EdtIOS(Context context) {
        super(context);
        applyFont();
    }

    public EdtIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public EdtIOS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Each instance creates its own Typeface from the asset when it is constructed.
     */
    private void applyFont() {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/ioslightfont.ttf");
        setTypeface(myTypeface);
    }
}
