/*
 * A singleton whose getCacheFolder resolves a theme directory under the app's internal files
 * folder, and a static loadBitmap that decodes either an asset or a file path with the caller's
 * options. TLockView uses both to find and decode wallpaper.jpg.
 */
package com.zennovan.locker.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zennovan.locker.LockerApplication;

import java.io.File;
import java.io.InputStream;

/**
 * Loads theme pictures from the assets ("assets://name") or from files, and names the folder where
 * theme files are kept.
 */
public class ThemeImageLoader {
    private static final String ASSETS = "assets://";
    private static ThemeImageLoader instance;

    public static synchronized ThemeImageLoader getInstance() {
        if (instance == null) {
            instance = new ThemeImageLoader();
        }
        return instance;
    }

    /** The folder for theme files; it exists. */
    public String getCacheFolder() {
        File folder = new File(LockerApplication.appContext.getFilesDir(), "theme");
        // The result of mkdirs is ignored. It returns false when the folder already exists, which
        // is the usual case after the first call.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** The picture at path, or null when it can't be read. */
    public static Bitmap loadBitmap(Context context, BitmapFactory.Options options, String path) {
        try {
            if (path.startsWith(ASSETS)) {
                try (InputStream in = context.getAssets().open(path.substring(ASSETS.length()))) {
                    return BitmapFactory.decodeStream(in, null, options);
                }
            }
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }
}
