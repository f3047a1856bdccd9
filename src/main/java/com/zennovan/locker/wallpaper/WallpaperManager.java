package com.zennovan.locker.wallpaper;

import com.zennovan.locker.wallpaper.model.WallpaperModel;

import java.util.ArrayList;

/**
 * Fetches the wallpaper list and keeps the lock wallpaper.
 */
public class WallpaperManager {
    private static WallpaperManager instance;

    public ArrayList<WallpaperModel> wallpapers = new ArrayList<>();

    public interface WallpaperCallback {
        void onLoaded(boolean succeed);
    }

    public static synchronized WallpaperManager getInstance() {
        if (instance == null) {
            instance = new WallpaperManager();
        }
        return instance;
    }

    public void loadWallpapers(WallpaperCallback callback) {
        callback.onLoaded(false);
    }

    public static void applyWallpaper(String path, int type) {
    }
}
