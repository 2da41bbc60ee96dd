/*
 * TextView that always uses the bold default typeface, whether it is built in code or from XML.
 */
package com.alvilia.picflower.foundation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with one fixed typeface: the bold system one.
 */
public class FontTextView extends TextView {
    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it replaces any typeface the XML attributes chose.
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
