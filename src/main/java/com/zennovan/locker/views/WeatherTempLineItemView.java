/*
 * Builds, in code, a vertical column of two small white texts over a 28 dp square icon, centred
 * horizontally. Callers fill the children through the getters; the view sets no content itself.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennovan.locker.Utils.ScreenUtils;

/**
 * One day's column above the trend line: date, weekday and weather icon.
 */
public class WeatherTempLineItemView extends LinearLayout {
    /**
     * Child order is fixed by the constructor: date first, then week, then icon.
     */
    private final TextView txtDate;
    private final TextView txtWeek;
    private final ImageView imgWeahterIcon;

    public WeatherTempLineItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        txtDate = addText(context);
        txtWeek = addText(context);
        imgWeahterIcon = new ImageView(context);
        int size = ScreenUtils.dpToPx(context, 28);
        addView(imgWeahterIcon, new LayoutParams(size, size));
    }

    /**
     * Appends a 12 sp centred white TextView as the next child and returns it, so the order of
     * calls decides the stacking.
     */
    private TextView addText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        addView(tv);
        return tv;
    }

    public TextView getTxtDate() {
        return txtDate;
    }

    public TextView getTxtWeek() {
        return txtWeek;
    }

    public ImageView getImgWeahterIcon() {
        return imgWeahterIcon;
    }
}
