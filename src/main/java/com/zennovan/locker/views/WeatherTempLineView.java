/*
 * Draws two polylines, the daily highs and the daily lows, scaled between one shared minimum and
 * maximum over all days, with each temperature written beside its point. Sizes come from
 * setViewSize, which overrides measurement once both are positive; setData then stores the list,
 * gives the overlay container the same height and invalidates. The x of day i is the centre of an
 * equal-width column, so points line up with overlay rows that split the same width into as many
 * columns. Only the first day's icon decides whether anything is drawn.
 */
package com.zennovan.locker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zennovan.locker.weather.WeatherModel;

import java.util.List;

/**
 * The daily trend: a line through the highs and one through the lows, one point per day, centred
 * in the day's column of the rows laid over it. Placeholder days (no icon) draw nothing.
 */
public class WeatherTempLineView extends View {
    /**
     * Held by reference; later changes to the list show at the next draw.
     */
    private List<WeatherModel> data;
    private int viewWidth;
    private int viewHeight;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeatherTempLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDisplayMetrics().density * 12);
    }

    /**
     * Both sizes must be positive to take effect; until then the view measures normally.
     */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        requestLayout();
    }

    /** container holds the day and wind rows drawn over the line; it gets the line's height. */
    public void setData(List<WeatherModel> list, LinearLayout container, WeatherTempLineView lineView) {
        // The container keeps its old height when it has no layout params yet or setViewSize has
        // not been called.
        data = list;
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params != null && viewHeight > 0) {
            params.height = viewHeight;
            container.setLayoutParams(params);
        }
        lineView.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth > 0 && viewHeight > 0) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty icon on the first entry skips the whole chart.
        if (data == null || data.isEmpty() || TextUtils.isEmpty(data.get(0).icon)) {
            return;
        }
        float low = Float.MAX_VALUE;
        float high = -Float.MAX_VALUE;
        for (WeatherModel m : data) {
            low = Math.min(low, m.temp_min);
            high = Math.max(high, m.temp_max);
        }
        // Range is at least 1 degree, so a week of equal temperatures does not divide by zero;
        // e.g. lows 10 to 14 and highs 18 to 22 give low 10, high 22, range 12.
        float range = Math.max(1, high - low);
        // The float cast keeps the fractional column width, so points do not drift on widths not
        // divisible by the day count.
        float column = (float) getWidth() / data.size();
        // the line keeps to the band between the day row (top) and the wind row (bottom)
        float top = getHeight() * 0.4f;
        // At height 500 the band runs from y 200 to 340; a temperature equal to low sits at the
        // bottom, one equal to high at the top.
        float bottom = getHeight() * 0.68f;
        boolean fahrenheit = WeatherModel.isFahrenheit();
        for (int i = 0; i < data.size(); i++) {
            WeatherModel m = data.get(i);
            float x = column * (i + 0.5f);
            // With low 10, range 12 and the band 200 to 340, a high of 22 maps to 340 - 12/12*140
            // = 200 and a low of 16 to 340 - 6/12*140 = 270.
            float yMax = bottom - (m.temp_max - low) / range * (bottom - top);
            float yMin = bottom - (m.temp_min - low) / range * (bottom - top);
            // The last day has no segment to its right; it gets only its labels.
            if (i + 1 < data.size()) {
                WeatherModel next = data.get(i + 1);
                float x2 = column * (i + 1.5f);
                // The colour is set before each segment because one Paint draws both lines.
                linePaint.setColor(Color.rgb(255, 160, 60));
                canvas.drawLine(x, yMax, x2, bottom - (next.temp_max - low) / range * (bottom - top), linePaint);
                linePaint.setColor(Color.rgb(90, 180, 255));
                canvas.drawLine(x, yMin, x2, bottom - (next.temp_min - low) / range * (bottom - top), linePaint);
            }
            // The high's baseline sits half a text size above its point and the low's a text size
            // and a half below, so labels clear the lines.
            canvas.drawText(tempText(m.temp_max, fahrenheit), x, yMax - textPaint.getTextSize() / 2, textPaint);
            canvas.drawText(tempText(m.temp_min, fahrenheit), x, yMin + textPaint.getTextSize() * 1.5f, textPaint);
        }
    }

    /**
     * The cast truncates toward zero rather than rounding, so 21.9 shows 21°; the Fahrenheit value
     * is truncated the same way after conversion.
     */
    private static String tempText(float celsius, boolean fahrenheit) {
        return (fahrenheit ? (int) WeatherModel.celsiusToFahrenheit(celsius) : (int) celsius) + "°";
    }
}
