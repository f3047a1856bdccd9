/*
 * Loads wallpaper and category lists from the server into two public lists on one shared instance,
 * and copies a chosen image to where the lock screen reads it. Each load builds a ListHandler
 * whose parse fills, and whose clear empties, its target list; the handler clears only after a
 * response passes the status check, so a failed request leaves the previous contents. Every
 * request uses a fresh client with a 20 second connect timeout, and the address is passed through
 * ServerConfig.url first. Overlapping loads of one list share it, so the response handled last
 * decides what remains.
 */
package com.zennovan.locker.wallpaper;

import com.zennovan.locker.Utils.FileUtils;
import com.zennovan.locker.config.ServerConfig;
import com.zennovan.locker.theme.ThemeImageLoader;
import com.zennovan.locker.wallpaper.model.CateModel;
import com.zennovan.locker.wallpaper.model.WallpaperModel;
import com.fotoable.json.JsonHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches the wallpaper list and keeps the lock wallpaper. The callbacks run on the thread that
 * asked, the main thread for every caller.
 */
public class WallpaperManager {
    private static final String LIST_URL = "http://wallpaper.example/wallpapers/list";
    private static final String CATEGORIES_URL = "http://wallpaper.example/wallpapers/categories";
    /**
     * Created lazily by getInstance; the synchronized accessor stops two threads from each
     * creating one.
     */
    private static WallpaperManager instance;

    /**
     * Filled in response order; read it after a callback reports true, since a successful load
     * empties and refills it in one step.
     */
    public ArrayList<WallpaperModel> wallpapers = new ArrayList<>();
    public ArrayList<CateModel> categories = new ArrayList<>();

    public interface WallpaperCallback {
        void onLoaded(boolean succeed);
    }

    public static synchronized WallpaperManager getInstance() {
        if (instance == null) {
            instance = new WallpaperManager();
        }
        return instance;
    }

    /** Every category's wallpapers. */
    public void loadWallpapers(WallpaperCallback callback) {
        loadWallpapers(0, callback);
    }

    /** The wallpapers of one category (0: all) into wallpapers. */
    public void loadWallpapers(int cateId, final WallpaperCallback callback) {
        // Appends the id as the cate query parameter, e.g. cate=5.
        request(LIST_URL + "?cate=" + cateId, new ListHandler(callback) {
            @Override
            void parse(JSONObject item) {
                WallpaperModel model = new WallpaperModel();
                // Missing keys give an empty string rather than null.
                model.thumb_url = item.optString("thumb_url");
                model.pic_url = item.optString("pic_url");
                wallpapers.add(model);
            }

            @Override
            void clear() {
                wallpapers.clear();
            }
        });
    }

    /** The categories into categories. */
    public void loadCategories(final WallpaperCallback callback) {
        request(CATEGORIES_URL, new ListHandler(callback) {
            @Override
            void parse(JSONObject item) {
                CateModel model = new CateModel();
                // optInt gives 0 for a missing or non-numeric id, the same value loadWallpapers
                // treats as all categories.
                model.id = item.optInt("id");
                model.cateName = item.optString("cateName");
                model.cateNameCN = item.optString("cateNameCN");
                categories.add(model);
            }

            @Override
            void clear() {
                categories.clear();
            }
        });
    }

    private void request(String url, ListHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The 20000 ms connect timeout is set on a new client for each request.
        client.setConnectTimeout(1000 * 20);
        client.get(ServerConfig.url(url), null, handler);
    }

    /** Reads {status:1, data:[...]}; anything else fails and keeps the old list. */
    private abstract static class ListHandler extends JsonHttpResponseHandler {
        private final WallpaperCallback callback;

        ListHandler(WallpaperCallback callback) {
            this.callback = callback;
        }

        /**
         * Called once per non-null array element, after clear, on the callback thread.
         */
        abstract void parse(JSONObject item);

        abstract void clear();

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONArray data = JsonHelper.getJSONArray(response, "data");
            if (JsonHelper.getInt(response, "status") != 1 || data == null) {
                callback.onLoaded(false);
                return;
            }
            // Clearing only here means the list is emptied and refilled within one callback, so it
            // is never seen half-built between callbacks.
            clear();
            for (int i = 0; i < data.length(); i++) {
                // A null element is skipped without failing the load, so a partly bad array still
                // reports true.
                JSONObject item = JsonHelper.getObjectAt(data, i);
                if (item != null) {
                    parse(item);
                }
            }
            // True even when data is an empty array, which leaves the list empty.
            callback.onLoaded(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Both failure overloads report false and leave the list untouched.
            callback.onLoaded(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            callback.onLoaded(false);
        }
    }

    /**
     * Makes the file at path the lock wallpaper: the lock screen reads wallpaper.jpg in the theme
     * cache folder, so a file from elsewhere is copied there. The type is not read.
     */
    public static void applyWallpaper(String path, int type) {
        // The same path WallPaperBlurView reads from.
        String lockPath = ThemeImageLoader.getInstance().getCacheFolder() + "/wallpaper.jpg";
        File file = new File(path);
        // Comparing absolute paths skips copying a file onto itself when path already names the
        // lock file, including when it is given in relative form.
        if (!file.getAbsolutePath().equals(new File(lockPath).getAbsolutePath())) {
            FileUtils.copyFile(file, lockPath);
        }
    }
}
