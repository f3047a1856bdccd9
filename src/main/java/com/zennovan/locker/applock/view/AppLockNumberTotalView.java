/*
 * The constructor lays out four rows of three keys, each with a label placed exactly over it. Each
 * click runs onKey, which edits the typed string, redraws the dots and reports the input. When the
 * input reaches the password's length, checkInput compares it, clears it and counts misses. Theme
 * and image setters only restyle the existing keys and labels.
 */
package com.zennovan.locker.applock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.ScreenUtils;
import com.zennovan.locker.applock.model.AppLockNumberViewInfo;
import com.zennovan.locker.views.CustomButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * A number pad of CustomButtonView keys over a row of dots. With a password set, the digits are checked
 * once as many as it has are typed; five wrong tries in a row report onAttemptsExceeded, and no key is
 * taken while its listener reports a lockout. With no password set it only reports the digits typed.
 */
public class AppLockNumberTotalView extends LinearLayout {
    private static final int MAX_WRONG_TRIES = 5;
    /**
     * Digits beyond eight are ignored; Del still works.
     */
    private static final int MAX_LENGTH = 8;
    private static final String DELETE = "Del";
    /**
     * Twelve entries make four rows of three; the empty entry leaves a gap at bottom left, with 0
     * in the middle and Del on the right.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private TextView dotsView;
    private ArrayList<CustomButtonView> keys = new ArrayList<>();
    private ArrayList<TextView> labels = new ArrayList<>();
    private String validatePassword;
    private OnPasswordListener listener;
    private String input = "";
    private int wrongTries = 0;

    public AppLockNumberTotalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        dotsView = new TextView(context);
        dotsView.setTextColor(Color.WHITE);
        dotsView.setTextSize(22);
        dotsView.setGravity(Gravity.CENTER);
        addView(dotsView, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 36)));

        int size = ScreenUtils.dpToPx(context, 60);
        int space = ScreenUtils.dpToPx(context, 20);
        RelativeLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new RelativeLayout(context);
                // Row width is three keys plus three gaps: at 60dp and 20dp that is 240dp.
                addView(row, new LayoutParams(3 * size + 3 * space, ScreenUtils.dpToPx(context, 72)));
            }
            // The row is created before this skip, so the fourth row exists even though its first
            // slot is empty.
            if (KEYS[i].length() == 0) {
                continue;
            }
            // Half a gap on the left centres the keys. Example: column 1 gives 80 + 10 = 90dp.
            int offsetX = (i % 3) * (size + space) + space / 2;
            CustomButtonView key = new CustomButtonView(context);
            key.setup(i % 3, offsetX, i / 3, space);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.leftMargin = offsetX;
            params.topMargin = ScreenUtils.dpToPx(context, 10);
            row.addView(key, params);

            TextView label = new TextView(context);
            label.setText(KEYS[i]);
            label.setTextColor(Color.WHITE);
            label.setTextSize(KEYS[i].equals(DELETE) ? 16 : 24);
            label.setGravity(Gravity.CENTER);
            // The label copies the key's size and margins, so it sits exactly over the key; it is
            // added after the key, so it is drawn on top.
            row.addView(label, new RelativeLayout.LayoutParams(params));

            // A final copy is needed so the click listener can capture it.
            final String keyName = KEYS[i];
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CustomButtonView) v).playBounce();
                    onKey(keyName);
                }
            });
            // keys and labels keep the same order, so theming walks both lists alike.
            keys.add(key);
            labels.add(label);
        }
    }

    public void setThemeNumberInfo(AppLockNumberViewInfo info) {
        if (info == null) {
            return;
        }
        // A null info is ignored above, so the keys keep their current look.
        for (CustomButtonView key : keys) {
            key.setNumBackground(info.keyRes);
            key.invalidate();
        }
        for (TextView label : labels) {
            label.setTextColor(info.textColor);
        }
    }

    /**
     * Pictures under the keys, one after another; the key images are translucent, so they show through.
     */
    public void setKeyImages(List<Bitmap> images) {
        // The images cycle over the keys. Example: 3 images over 11 keys gives key i image i % 3.
        // An empty list changes nothing.
        for (int i = 0; i < keys.size() && !images.isEmpty(); i++) {
            keys.get(i).setBackground(new BitmapDrawable(getResources(), images.get(i % images.size())));
        }
    }

    public void setValidatePassWord(String password) {
        validatePassword = password;
    }

    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * The lockout test only applies when a password is set, so a pad with no password never asks
     * isLockedOut.
     */
    private void onKey(String keyName) {
        boolean checking = !TextUtils.isEmpty(validatePassword);
        if (checking && listener != null && listener.isLockedOut()) {
            return;
        }
        // Del on empty input leaves it empty but still redraws the dots and reports the input.
        if (keyName.equals(DELETE)) {
            if (input.length() > 0) {
                input = input.substring(0, input.length() - 1);
            }
        } else if (input.length() < MAX_LENGTH) {
            input += keyName;
        }
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            // Example: three digits give three dots with spaces between; trim removes the trailing
            // space.
            dots.append("\u25CF ");
        }
        dotsView.setText(dots.toString().trim());
        if (listener != null) {
            // The input is reported after every key, even when a password is set, before any
            // check.
            listener.onInputChanged(input);
        }
        // Example: password "1234": the fourth digit triggers checkInput. Del can shorten the
        // input again, but only before that.
        if (checking && input.length() == validatePassword.length()) {
            checkInput();
        }
    }

    private void checkInput() {
        boolean match = input.equals(validatePassword);
        // The input is cleared before anything is reported, so the next key starts a fresh try. On
        // a miss the tip then replaces the empty dots.
        input = "";
        dotsView.setText("");
        if (match) {
            wrongTries = 0;
        } else {
            wrongTries++;
            String tip = getResources().getString(R.string.wrong_password);
            dotsView.setText(tip);
            if (listener != null) {
                listener.onTipChanged(tip);
            }
        }
        if (listener != null) {
            listener.onPasswordChecked(match);
        }
        // Example: the fifth miss in a row resets the count and reports onAttemptsExceeded after
        // onPasswordChecked(false).
        if (!match && wrongTries >= MAX_WRONG_TRIES) {
            wrongTries = 0;
            if (listener != null) {
                listener.onAttemptsExceeded();
            }
        }
    }

    /**
     * After release the key lists are empty, so later setThemeNumberInfo or setKeyImages calls do
     * nothing. With the listener null, clicks report nothing.
     */
    public void release() {
        listener = null;
        removeAllViews();
        keys.clear();
        labels.clear();
    }

    public interface OnPasswordListener {
        void onPasswordChecked(boolean match);

        void onInputChanged(String input);

        void onTipChanged(String tip);

        void onAttemptsExceeded();

        /** True while input is refused; only the app lock's lockout refuses it. */
        default boolean isLockedOut() {
            return false;
        }
    }
}
