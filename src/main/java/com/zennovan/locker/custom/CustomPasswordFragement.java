/*
 * The pad gets no validate password, so it never checks anything. Its listener only copies each
 * typed string into password. The start style comes from the activity's selected template, and the
 * selected pictures are decoded onto the keys. saveTemplate writes the password, lock type and
 * style id to SharedPrefs and broadcasts ACTION_FINISH. It relies on onCreateView having set
 * numberStyle.
 */
package com.zennovan.locker.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zennovan.locker.R;
import com.zennovan.locker.applock.AppLockThemeManager;
import com.zennovan.locker.applock.view.AppLockNumberTotalView;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The number pad of the custom password screen, in the chosen style over the chosen pictures. Saving stores the digits typed as the
 * app lock's number password and the style as its theme.
 */
public class CustomPasswordFragement extends Fragment {
    /**
     * The pad caps input at eight digits, so a saved password is 4 to 8 digits long.
     */
    private static final int MIN_LENGTH = 4;

    private AppLockNumberTotalView numberView;
    private NumberStyleModel numberStyle;
    private String password = "";

    public CustomPasswordFragement() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomPasswordActivity activity = (CustomPasswordActivity) getActivity();
        numberView = new AppLockNumberTotalView(activity);
        // With no password set, only onInputChanged ever fires; the other callbacks stay empty.
        numberView.setListener(new AppLockNumberTotalView.OnPasswordListener() {
            @Override
            public void onPasswordChecked(boolean match) {
            }

            @Override
            public void onInputChanged(String input) {
                // Every key, Del included, replaces password with the whole current input.
                password = input;
            }

            @Override
            public void onTipChanged(String tip) {
            }

            @Override
            public void onAttemptsExceeded() {
            }
        });
        // This must come after numberView is built, because applyNumberStyle restyles it.
        applyNumberStyle(NumberStyleManager.getInstance().getStyle(activity.getSelectedTemplate().styleId));
        showSelectedImages(activity);

        FrameLayout root = new FrameLayout(activity);
        root.addView(numberView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    /**
     * The pictures the screen was opened with become the key backgrounds.
     */
    private void showSelectedImages(CustomPasswordActivity activity) {
        List<String> uris = activity.getSelectedImageUris();
        // With no pictures the keys keep their style background.
        if (uris == null || uris.isEmpty()) {
            return;
        }
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (String uri : uris) {
            // Try-with-resources closes each stream. A URI that fails to open or decode is
            // skipped, so there may be fewer bitmaps than URIs.
            try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The activity receives the same list the keys use.
        activity.setBitmaps(bitmaps);
        numberView.setKeyImages(bitmaps);
    }

    public void applyNumberStyle(NumberStyleModel model) {
        numberStyle = model;
        // The pad's look goes through the theme manager, so an unknown id falls back to style 0
        // there.
        numberView.setThemeNumberInfo(AppLockThemeManager.getInstance().getNumberTheme(model.styleId).numberInfo);
    }

    public void saveTemplate() {
        CustomPasswordActivity activity = (CustomPasswordActivity) getActivity();
        // Example: "123" is too short: a toast is shown and the save button is enabled again so
        // the user can retry.
        if (password.length() < MIN_LENGTH) {
            Toast.makeText(activity, R.string.password_too_short, Toast.LENGTH_SHORT).show();
            activity.findViewById(R.id.btn_save).setEnabled(true);
            return;
        }
        activity.showProgressDialog(getString(R.string.saving_password));
        SharedPrefs.putString(PrefKeys.PASSWORD, password);
        // 0 marks a number password; PatternPasswordActivity stores 1 for a pattern.
        SharedPrefs.putInt(PrefKeys.LOCK_TYPE, 0);
        SharedPrefs.putInt(PrefKeys.THEME_ID, numberStyle.styleId);
        activity.sendBroadcast(new Intent(PrefKeys.ACTION_FINISH));
    }
}
