/*
 * Counts each creation of the launcher screen in the preferences and reports it, then builds a
 * CoverActionView whose grid children receive the four tile icons in order. A tap gives an index,
 * and the listener sends 0 to the theme list, 1 to the wallpaper list, 2 to a dialog that picks
 * the password type and 3 to the other settings, logging an analytics event for each.
 */
package com.zennovan.locker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.zennovan.locker.LockerAnalytics;
import com.zennovan.locker.R;
import com.zennovan.locker.applock.view.ChoosePasswordTypeDialog;
import com.zennovan.locker.custom.CustomPasswordActivity;
import com.zennovan.locker.custom.PatternPasswordActivity;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.views.CoverActionView;
import com.zennovan.locker.views.CoverButton;

/**
 * The launcher: four tiles for the themes, the wallpapers, the password and the other settings.
 */
public class MainActivity extends FullscreenActivity {

    /**
     * The order matters: each icon's position is the index that onActionClick below switches on.
     */
    private static final int[] TILE_ICONS = {R.drawable.cover_theme, R.drawable.cover_wallpaper,
            R.drawable.cover_password, R.drawable.cover_settings};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads, increments and writes back the open count, so the first creation stores 1 and
        // every later onCreate adds 1.
        SharedPrefs.putInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0) + 1);
        LockerAnalytics.logMainActivityOpenCount();

        CoverActionView coverView = new CoverActionView(this);
        coverView.setBackgroundColor(Color.rgb(44, 62, 80));
        // Requires the grid to hold CoverButton children at positions 0 to 3.
        for (int i = 0; i < TILE_ICONS.length; i++) {
            ((CoverButton) coverView.gridLayout.getChildAt(i)).setDrawableId(TILE_ICONS[i]);
        }
        // setDeletegate is called as spelled. An index outside 0 to 3 does nothing.
        coverView.setDeletegate(new CoverActionView.OnActionClickListener() {
            @Override
            public void onActionClick(int index) {
                if (index == 0) {
                    LockerAnalytics.logThemeClickFromMain();
                    startActivity(new Intent(MainActivity.this, ThemeListActivity.class));
                } else if (index == 1) {
                    LockerAnalytics.logWallpaperClickFromMain();
                    startActivity(new Intent(MainActivity.this, WallpaperListActivity.class));
                } else if (index == 2) {
                    LockerAnalytics.logPasswordClickFromMain();
                    showPasswordTypeDialog();
                } else if (index == 3) {
                    LockerAnalytics.logSettingClickFromMain();
                    startActivity(new Intent(MainActivity.this, OtherSettingsActivity.class));
                }
            }
        });
        setContentView(coverView);
    }

    /** Number opens the number-password screen, pattern the pattern screen. */
    private void showPasswordTypeDialog() {
        // Both buttons dismiss the dialog before starting the next screen, so it is not still
        // showing when the user comes back.
        new ChoosePasswordTypeDialog.Builder(this)
                .setMessage(getString(R.string.choose_password_type))
                .setPositiveButton(getString(R.string.password_type_number), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(MainActivity.this, CustomPasswordActivity.class));
                    }
                })
                .setNegativeButton(getString(R.string.password_type_pattern), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(MainActivity.this, PatternPasswordActivity.class));
                    }
                })
                .create().show();
    }
}
