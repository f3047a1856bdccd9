package com.zennovan.locker.theme.views;

import android.content.Context;

import com.zennovan.locker.theme.views.model.ThemeInfo;

/**
 * Builds the view of a lock-screen theme.
 */
public class ThemeViewFactory {

    /** The theme's view sized for widthPx, or null without a theme. */
    public static ThemeBaseView createThemeView(Context context, ThemeInfo theme, int widthPx) {
        if (theme == null) {
            return null;
        }
        return new ThemeBaseView(context, widthPx);
    }
}
