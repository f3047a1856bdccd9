/*
 * Checks WallpaperListActivity against the StubServer. The category header must list the server's
 * categories, the list must show the selected category's wallpapers, switching category must
 * reload them, and tapping one must apply its picture. Expected values are read from the stub's
 * category and list endpoints, so the test follows the stub's data rather than fixed values. setUp
 * and tearDown mirror DailyWallpaperViewTest by clearing the image disk cache and the applied
 * wallpaper.
 */
package com.zennovan.locker.wallpaper;

import static com.zennovan.locker.wallpaper.DailyWallpaperViewTest.fetch;
import static com.zennovan.locker.wallpaper.DailyWallpaperViewTest.lockWallpaper;
import static com.zennovan.locker.wallpaper.DailyWallpaperViewTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.activity.WallpaperListActivity;
import com.zennovan.locker.wallpaper.model.WallpaperModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        System.setProperty("locker.server", server.baseUrl());
        ImageLoader.getInstance().clearDiskCache();
        new File(lockWallpaper()).delete();
    }

    @After
    public void tearDown() {
        System.clearProperty("locker.server");
        server.stop();
    }

    private JSONArray data(String path) throws Exception {
        // Fetches a stub endpoint, decodes it as UTF-8 and returns its data array.
        return new JSONObject(new String(fetch(server.baseUrl() + path), "UTF-8")).getJSONArray("data");
    }

    @Test
    public void showsTheServersCategoriesAndTheSelectedOnesWallpapersAndATapAppliesOne() throws Exception {
        WallpaperListActivity activity = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
        // The list is the activity's only content child, and adapter position 0 is the category
        // header.
        final ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final CateHeaderView header = (CateHeaderView) list.getAdapter().getView(0, null, list);
        final JSONArray categories = data("/wallpapers/categories");
        final JSONArray first = data("/wallpapers/list?cate=" + categories.getJSONObject(0).getInt("id"));
        final JSONArray second = data("/wallpapers/list?cate=" + categories.getJSONObject(1).getInt("id"));
        // The row count is two leading rows plus one per wallpaper plus one trailing row. For
        // example, 6 wallpapers give 9 rows, with the first wallpaper at position 2.
        waitFor(() -> header.gridLayout != null && list.getCount() == 2 + first.length() + 1);
        assertEquals(categories.length(), header.gridLayout.getChildCount());
        for (int i = 0; i < categories.length(); i++) {
            assertEquals(categories.getJSONObject(i).getString("cateName"),
                    ((TextView) header.gridLayout.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(first.getJSONObject(0).getString("pic_url"), ((WallpaperModel) list.getItemAtPosition(2)).pic_url);
        // The first category is selected by default.
        assertTrue(header.gridLayout.getChildAt(0).isSelected());

        // Selecting another category deselects the first and reloads the list. The wait tracks
        // position 2 changing to the second category's first picture.
        header.gridLayout.getChildAt(1).performClick();
        assertFalse(header.gridLayout.getChildAt(0).isSelected());
        final String picUrl = second.getJSONObject(0).getString("pic_url");
        waitFor(() -> picUrl.equals(((WallpaperModel) list.getItemAtPosition(2)).pic_url));
        assertEquals(2 + second.length() + 1, list.getCount());

        // Null data leaves the existing category views in place.
        header.setDataItems(null);
        assertEquals(categories.length(), header.gridLayout.getChildCount());

        // Taps position 2, the first wallpaper of the second category; the applied file must hold
        // exactly the bytes of its pic_url.
        list.performItemClick(null, 2, 2);
        waitFor(() -> new File(lockWallpaper()).exists());
        assertArrayEquals(fetch(picUrl), Files.readAllBytes(new File(lockWallpaper()).toPath()));
    }
}
