/*
 * A lazily created, process-wide singleton. otherModels is a public list that callers fill and
 * read, and getModel searches it from the front. getCurrentTheme builds a new ThemeInfo from
 * preferences on every call and caches nothing.
 */
package com.zennovan.locker.theme;

import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.theme.views.model.ThemeInfo;

import java.util.ArrayList;

/**
 * Holds the current lock-screen theme and the recommended themes last fetched.
 */
public class RecommendModelCache {
    private static RecommendModelCache instance;

    /** The recommended themes and apps the themes list last showed. */
    public final ArrayList<OtherRecommendModel> otherModels = new ArrayList<>();

    /**
     * synchronized so two threads cannot both create an instance. Reads and writes of otherModels
     * take no lock here.
     */
    public static synchronized RecommendModelCache getInstance() {
        if (instance == null) {
            instance = new RecommendModelCache();
        }
        return instance;
    }

    /** The theme the lock screen uses: the stored theme id, 0 when none was chosen. */
    public ThemeInfo getCurrentTheme() {
        ThemeInfo info = new ThemeInfo();
        info.themeId = SharedPrefs.getInt(PrefKeys.THEME_ID, 0);
        return info;
    }

    /** The cached model of that theme, or null. */
    public OtherRecommendModel getModel(int themeId) {
        // Returns the first match, so a later duplicate with the same themeId is never returned.
        // An empty list gives null.
        for (OtherRecommendModel model : otherModels) {
            if (model.themeId == themeId) {
                return model;
            }
        }
        return null;
    }
}
