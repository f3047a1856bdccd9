/*
 * A plain TextView subclass with no added behaviour, made only through the inflation constructor.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The weather city's name.
 */
public class TLocationView extends TextView {

    public TLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
