/*
 * Builds, in code, a vertical column of two centred 11 sp white texts for one day; callers set
 * their text through the getters.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One day's column below the trend line: wind strength and direction.
 */
public class WeatherTempSpeedItemView extends LinearLayout {
    private final TextView txtSpeed;
    private final TextView txtDeg;

    public WeatherTempSpeedItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        txtSpeed = addText(context);
        txtDeg = addText(context);
    }

    /**
     * Appends the text as the next child, so the speed sits above the direction by construction
     * order.
     */
    private TextView addText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(11);
        tv.setGravity(Gravity.CENTER);
        addView(tv);
        return tv;
    }

    public TextView getTxtSpeed() {
        return txtSpeed;
    }

    public TextView getTxtDeg() {
        return txtDeg;
    }
}
