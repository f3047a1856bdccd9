/*
 * Adapter that binds each WeatherModel in a list to an hour row inflated from a layout, reusing
 * recycled rows. The list is held by reference, so changes show once the host calls
 * notifyDataSetChanged. Each bind sets every field, including clearing icon and temperature for
 * placeholders, so nothing carries over from a recycled row.
 */
package com.zennovan.locker.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.theme.ThemeImageLoader;

import java.util.List;

/**
 * One slot per 3-hourly entry: the hour, the weather icon and the temperature. Placeholder entries
 * (no icon) show only the hour.
 */
public class HourWeatherAdapter extends BaseAdapter {
    private final Context context;
    private final List<WeatherModel> items;

    public HourWeatherAdapter(Context context, List<WeatherModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, while getItem and getView still expect a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; the child lookups still run on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weather_hour, parent, false);
        }
        WeatherModel model = items.get(position);
        TextView hourText = (TextView) convertView.findViewById(R.id.txt_hour);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.img_icon);
        TextView tempText = (TextView) convertView.findViewById(R.id.txt_temp);
        // weatherTime is "yyyy-MM-dd HH:00:00"
        hourText.setText(model.weatherTime == null ? "" : model.weatherTime.substring(11, 16));
        if (TextUtils.isEmpty(model.icon)) {
            // Cleared explicitly because a reused row may still hold the previous slot's icon and
            // temperature.
            iconView.setImageBitmap(null);
            tempText.setText("");
        } else {
            // The icon name selects a PNG in the weather asset folder.
            iconView.setImageBitmap(ThemeImageLoader.loadBitmap(context, null, "assets://weather/" + model.icon + ".png"));
            // The cast truncates toward zero, so 21.7 shows 21°C; the Fahrenheit value is
            // truncated the same way after conversion.
            tempText.setText(WeatherModel.isFahrenheit() ? (int) WeatherModel.celsiusToFahrenheit(model.temp_c) + "°F" : (int) model.temp_c + "°C");
        }
        return convertView;
    }
}
