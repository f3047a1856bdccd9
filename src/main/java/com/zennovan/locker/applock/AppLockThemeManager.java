/*
 * getNumberTheme and getPatternTheme both first clamp the id with themeIndex. They then read the
 * background and mask colours from parallel tables at that index. The number theme also copies the
 * key image and text colour from the NumberStyleManager style with the same id. The pattern theme
 * carries the clamped id, which the pattern view uses as its colour index.
 */
package com.zennovan.locker.applock;

import android.graphics.Color;

import com.zennovan.locker.applock.model.AppLockNumThemeInfo;
import com.zennovan.locker.applock.model.AppLockNumberViewInfo;
import com.zennovan.locker.applock.model.AppLockPatternThemeInfo;
import com.zennovan.locker.custom.NumberStyleManager;
import com.zennovan.locker.custom.NumberStyleModel;

/**
 * The app lock's themes, one per number style id. Every id, an unset one (-1) included, gets a theme:
 * an id no style has gets theme 0.
 */
public class AppLockThemeManager {
    private static AppLockThemeManager instance;

    // Theme ids 0 and 1 show the blurred wallpaper (colour 0), the others a plain colour.
    private static final int[] BG_COLORS = {0, 0, Color.rgb(27, 42, 73), Color.rgb(58, 31, 77)};
    /**
     * A mask of 0 is fully transparent, so themes 2 and 3 show their plain colour untinted.
     */
    private static final int[] MASK_COLORS = {Color.argb(80, 0, 0, 0), Color.argb(140, 0, 0, 0), 0, 0};

    public static synchronized AppLockThemeManager getInstance() {
        if (instance == null) {
            instance = new AppLockThemeManager();
        }
        return instance;
    }

    /**
     * Only 0 to 3 are kept; -1 or 9 become 0, so the table reads never go out of range.
     */
    private int themeIndex(int themeId) {
        return themeId >= 0 && themeId < BG_COLORS.length ? themeId : 0;
    }

    public AppLockNumThemeInfo getNumberTheme(int themeId) {
        int id = themeIndex(themeId);
        // The clamped id is used here, so the pad's look and its colours always come from the same
        // theme.
        NumberStyleModel style = NumberStyleManager.getInstance().getStyle(id);
        AppLockNumThemeInfo info = new AppLockNumThemeInfo();
        info.colorbg = BG_COLORS[id];
        info.foreMaskColor = MASK_COLORS[id];
        info.numberInfo = new AppLockNumberViewInfo();
        info.numberInfo.keyRes = style.keyRes;
        info.numberInfo.textColor = style.textColor;
        return info;
    }

    public AppLockPatternThemeInfo getPatternTheme(int themeId) {
        int id = themeIndex(themeId);
        AppLockPatternThemeInfo info = new AppLockPatternThemeInfo();
        info.colorbg = BG_COLORS[id];
        info.foreMaskColor = MASK_COLORS[id];
        // The clamped id is stored, so the pattern view always receives a valid colour index.
        info.themeId = id;
        return info;
    }
}
