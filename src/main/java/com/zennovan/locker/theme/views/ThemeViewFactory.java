/*
 * The single static entry point that turns a ThemeInfo into a view. Every theme id gets the same
 * ThemeBaseView.
 */
package com.zennovan.locker.theme.views;

import android.content.Context;

import com.zennovan.locker.theme.views.model.ThemeInfo;

/**
 * Builds the view of a lock-screen theme.
 */
public class ThemeViewFactory {

    /**
     * The theme's view, or null without a theme. It holds no picture, so widthPx, the width it is
     * shown at, changes nothing.
     */
    public static ThemeBaseView createThemeView(Context context, ThemeInfo theme, int widthPx) {
        // When this returns null, TLockView adds no theme view and wires no slide or action
        // listeners.
        if (theme == null) {
            return null;
        }
        return new ThemeBaseView(context);
    }
}
