/*
 * The first drawing arrives through onInputChanged, because no password is set yet. Storing it as
 * the validate password makes the next drawing a check. A match saves it and finishes; a miss
 * clears it, so the next drawing starts over. Short patterns only show the view's tip.
 */
package com.zennovan.locker.custom;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennovan.locker.R;
import com.zennovan.locker.activity.FullscreenActivity;
import com.zennovan.locker.applock.AppLockPatternTotalView;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.wallpaper.views.WallPaperBlurView;

/**
 * Records a pattern password: drawn once, then again to confirm; the confirmed pattern becomes the app
 * lock's password.
 */
public class PatternPasswordActivity extends FullscreenActivity {
    private AppLockPatternTotalView patternView;
    private TextView titleView;
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_password);
        ((WallPaperBlurView) findViewById(R.id.blur_bg)).refreshBlur();
        titleView = (TextView) findViewById(R.id.txt_pattern_title);

        // The view is built in code and added to the layout's frame at the end of onCreate.
        patternView = new AppLockPatternTotalView(this);
        patternView.setListener(new AppLockPatternTotalView.OnPasswordListener() {
            @Override
            public void onInputChanged(String pattern) {
                firstPattern = pattern;
                // From now on the next drawing is compared against this one.
                patternView.setValidatePassWord(pattern);
                titleView.setText(R.string.pattern_confirm);
            }

            @Override
            public void onPasswordChecked(boolean match) {
                if (match) {
                    // 1 marks a pattern password; CustomPasswordFragement stores 0 for a number
                    // one.
                    SharedPrefs.putString(PrefKeys.PASSWORD, firstPattern);
                    SharedPrefs.putInt(PrefKeys.LOCK_TYPE, 1);
                    Toast.makeText(PatternPasswordActivity.this, R.string.pattern_saved, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    firstPattern = null;
                    // With no password set, the next drawing goes to onInputChanged again as a new
                    // first pattern.
                    patternView.setValidatePassWord(null);
                    titleView.setText(R.string.pattern_mismatch);
                }
            }

            @Override
            public void onTipChanged(String tip) {
            }

            @Override
            public void onAttemptsExceeded() {
            }
        });
        ((FrameLayout) findViewById(R.id.fra_pattern)).addView(patternView);
    }
}
