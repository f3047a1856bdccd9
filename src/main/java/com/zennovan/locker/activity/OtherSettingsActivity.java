/*
 * Shows the labels of R.array.other_settings_items in a plain list and picks an action by the
 * tapped position. App lock opens a dialog that can lead to the accessibility settings, and
 * notifications opens the notification access settings. The next entries open the weather city,
 * memory cleaning and help screens, and feedback passes a URL under the "webUriString" extra.
 * Analytics events are logged only for the first three entries.
 */
package com.zennovan.locker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennovan.locker.LockerAnalytics;
import com.zennovan.locker.R;
import com.zennovan.locker.Utils.NotificationUtils;
import com.zennovan.locker.config.ServerConfig;
import com.zennovan.locker.views.CustomStyleBigDialog;
import com.zennovan.locker.weather.WeatherSelectCityActivity;

/**
 * A short list: app lock, notifications, weather city, clean memory, help and feedback.
 */
public class OtherSettingsActivity extends FullscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to contain a ListView with id lis_settings, which is looked up straight
        // after.
        setContentView(R.layout.activity_other_settings);

        ListView listView = (ListView) findViewById(R.id.lis_settings);
        // simple_list_item_1 shows each string as one row of text; only the tapped position is
        // used afterwards.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.other_settings_items)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSettingClick(position);
            }
        });
    }

    /** The positions follow R.array.other_settings_items. */
    private void onSettingClick(int position) {
        // Positions beyond 5 do nothing, and reordering the array changes which action each label
        // starts.
        if (position == 0) {
            LockerAnalytics.logAppLockClickFromMain();
            showAccessibilityDialog();
        } else if (position == 1) {
            LockerAnalytics.logNotificationClickFromMain();
            NotificationUtils.openNotificationAccessSettings(this);
        } else if (position == 2) {
            LockerAnalytics.logWeatherClickFromMain();
            startActivity(new Intent(this, WeatherSelectCityActivity.class));
        } else if (position == 3) {
            startActivity(new Intent(this, CleanMemoryActivity.class));
        } else if (position == 4) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (position == 5) {
            Intent intent = new Intent(this, FeedBackActivity.class);
            // The address passes through ServerConfig.url before it is handed over under the same
            // extra key that TWebRedirectViewActivity reads.
            intent.putExtra("webUriString", ServerConfig.url("http://feedback.example/feedback"));
            startActivity(intent);
        }
    }

    /** The app lock needs the app's accessibility service; this offers to open its settings. */
    private void showAccessibilityDialog() {
        new CustomStyleBigDialog.Builder(this)
                .setMessage(getString(R.string.app_lock_accessibility_message))
                .setPositiveButton(getString(R.string.open_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This opens the system list of accessibility services, where the user has
                        // to turn on the app's service.
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
