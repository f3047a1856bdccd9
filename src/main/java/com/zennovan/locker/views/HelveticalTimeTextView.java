/*
 * A TextView that takes FontUtils' typeface when constructed. Only the XML constructor exists, so
 * it is built by inflation.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennovan.locker.Utils.FontUtils;

/**
 * A text in the typeface of the weather figures.
 */
public class HelveticalTimeTextView extends TextView {

    public HelveticalTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontUtils.getTypeface(context));
    }
}
