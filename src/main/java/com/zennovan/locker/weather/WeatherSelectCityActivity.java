/*
 * Shows a plain ListView holding the automatic entry followed by the weather_cities strings. A tap
 * stores the choice, requests the weather again and closes the screen. The listener reads rows, so
 * rows is final, and row indexes equal adapter positions.
 */
package com.zennovan.locker.weather;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennovan.locker.R;
import com.zennovan.locker.activity.FullscreenActivity;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.service.WeatherService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the weather city: the first row is automatic (the city of the device's time zone), the
 * others a short list of cities. The choice is stored under "AutoLocation" / "CurrentLocation",
 * the weather is requested anew and the picker closes.
 */
public class WeatherSelectCityActivity extends FullscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> rows = new ArrayList<String>();
        rows.add(getString(R.string.weather_auto_location));
        rows.addAll(Arrays.asList(getResources().getStringArray(R.array.weather_cities)));

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 only sets the flag; CurrentLocation keeps whatever city was stored
                // before.
                SharedPrefs.putBoolean("AutoLocation", position == 0);
                if (position > 0) {
                    // The stored city is the displayed string itself: position 3, for example,
                    // stores the third entry of weather_cities, because position 0 is the
                    // automatic row.
                    SharedPrefs.putString("CurrentLocation", rows.get(position));
                }
                // Both calls come after the writes above, so the request is started only once the
                // new choice is stored.
                WeatherService.cancelRequest(WeatherSelectCityActivity.this);
                WeatherService.startRequest(WeatherSelectCityActivity.this);
                finish();
            }
        });
        setContentView(listView);
    }
}
