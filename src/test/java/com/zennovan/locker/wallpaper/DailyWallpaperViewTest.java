/*
 * Checks DailyWallpaperView, which saves pairs of thumbnail and picture URLs in preferences,
 * previews a tile and applies the tile's picture as wallpaper.jpg in the theme cache. It also
 * checks that ad clicks open a web redirect. Tests point the view at a StubServer through the
 * locker.server property and start with an empty image disk cache and no applied wallpaper. Some
 * tests build the view on its own; others reach it through a LockerService lock screen.
 * WallpaperListActivityTest reuses the static helpers here.
 */
package com.zennovan.locker.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.zennovan.locker.R;
import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.service.AppLockServiceTest;
import com.zennovan.locker.service.LockerService;
import com.zennovan.locker.theme.ThemeImageLoader;
import com.zennovan.locker.theme.views.ThemeBaseView;
import com.zennovan.locker.views.DailyWallpaperView;
import com.zennovan.locker.wallpaper.model.WallpaperModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DailyWallpaperViewTest {
    private StubServer server;
    private Application app;
    /**
     * Names of the AdEvents received while this test object is registered on the default EventBus.
     */
    private final ArrayList<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("locker.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Cleared so no picture from an earlier test is served from the disk cache. The applied
        // file is deleted so that its existence proves a new apply.
        ImageLoader.getInstance().clearDiskCache();
        new File(lockWallpaper()).delete();
    }

    @After
    public void tearDown() {
        System.clearProperty("locker.server");
        server.stop();
    }

    static String lockWallpaper() {
        return ThemeImageLoader.getInstance().getCacheFolder() + "/wallpaper.jpg";
    }

    /**
     * Retries the condition up to 500 times with 20 ms sleeps, about 10 seconds, idling the main
     * looper each round so posted callbacks run. The final assert fails on the condition's last
     * value.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Reads the whole response body, so tests compare against exactly what the server returns.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Subscribe
    public void onEvent(AdEvent event) {
        events.add(event.name);
    }

    /** The colour at the middle of what the view draws. */
    static int middlePixel(View view) {
        // Sized to the view, so the view must already be laid out; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Decodes the image and returns the colour of its top-left pixel, which is compared with
     * middlePixel to tell which picture a view is drawing.
     */
    static int colour(String imageUrl) throws Exception {
        byte[] png = fetch(imageUrl);
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadsTwoTilesAndAdsFromTheServer_aTilesPreviewShowsItsPictureAndApplyPutsItOnTheMainPage() throws Exception {
        Robolectric.buildService(LockerService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The first view added to the window manager after screen off is taken as the lock view.
        View lock = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        final DailyWallpaperView view = AppLockServiceTest.find(lock, DailyWallpaperView.class, new ArrayList<DailyWallpaperView>()).get(0);
        // Waits until the right ad is visible and the wallpaper URLs are saved, so both server
        // loads have finished.
        waitFor(() -> view.findViewById(R.id.ad_right).getVisibility() == View.VISIBLE
                && !SharedPrefs.getString(PrefKeys.DAILY_WALLPAPER_URLS, "").isEmpty());
        String[] urls = SharedPrefs.getString(PrefKeys.DAILY_WALLPAPER_URLS, "").split(";");
        // Saved as thumbnail;picture;thumbnail;picture, so two tiles give four entries, and
        // urls[1] is the left tile's full picture.
        assertEquals(4, urls.length);
        assertTrue(urls[1].startsWith(server.baseUrl() + "/wallpapers/img/pic_"));

        // Apply shows only with a preview, which shows the tile's picture.
        View apply = view.findViewById(R.id.but_use);
        assertFalse(apply.isShown());
        int page = middlePixel(view);
        view.findViewById(R.id.wallpaper_left).performClick();
        assertTrue(apply.isShown());
        int thumb = colour(urls[0]);
        // The page must differ from the thumbnail first, or the following wait could pass without
        // the preview ever loading.
        assertTrue(thumb != page);
        waitFor(() -> middlePixel(view) == thumb);
        apply.performClick();
        waitFor(() -> new File(lockWallpaper()).exists());
        // Apply writes the bytes of the picture URL, not the thumbnail, unchanged into
        // wallpaper.jpg.
        assertArrayEquals(fetch(urls[1]), Files.readAllBytes(new File(lockWallpaper()).toPath()));
        View mainPage = (View) AppLockServiceTest.find(lock, ThemeBaseView.class, new ArrayList<ThemeBaseView>()).get(0).getParent();
        // The main page then draws the applied picture behind the theme view.
        assertEquals(colour(urls[1]), middlePixel(mainPage));

        EventBus.getDefault().register(this);
        // Unregistered in finally, so a failing click does not leave this instance subscribed to
        // the default bus.
        try {
            view.findViewById(R.id.ad_left).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(events.contains("unLockViewForDailyWallpaper"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(TWebRedirectViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("webUriString").startsWith(server.baseUrl() + "/apps/"));
    }

    @Test
    public void cachedApplyKeepsTheSuccessLabelAndClosingThePreviewResetsIt() throws Exception {
        // A fresh update time and saved URLs make the view use this pair, and p0 is preloaded into
        // the disk cache as four raw bytes.
        SharedPrefs.putLong(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, System.currentTimeMillis());
        SharedPrefs.putString(PrefKeys.DAILY_WALLPAPER_URLS, "http://w.example/t0;http://w.example/p0;http://w.example/t1;http://w.example/p1");
        byte[] picture = {1, 2, 3, 4};
        ImageLoader.getInstance().getDiskCache().save("http://w.example/p0", new ByteArrayInputStream(picture), null);
        DailyWallpaperView view = new DailyWallpaperView(app);
        Button apply = (Button) view.findViewById(R.id.but_use);

        view.findViewById(R.id.wallpaper_left).performClick();
        apply.performClick();
        // Checked right after the click: with the picture cached, apply completes without waiting
        // and copies the bytes as they are.
        assertEquals(app.getString(R.string.successful_use_theme), apply.getText().toString());
        assertArrayEquals(picture, Files.readAllBytes(new File(lockWallpaper()).toPath()));

        // Closing the preview hides it and puts the button back to the apply label.
        view.findViewById(R.id.img_preview).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.img_preview).getVisibility());
        assertEquals(app.getString(R.string.apply), apply.getText().toString());
        // With the file gone, a second apply must write it again rather than treat the tile as
        // already applied.
        new File(lockWallpaper()).delete();
        view.findViewById(R.id.wallpaper_left).performClick();
        apply.performClick();
        assertTrue(new File(lockWallpaper()).exists());
    }

    @Test
    public void unreadableSavedPairIsRequestedAgainAndASinglePickSavesNoTime() throws Exception {
        // A recent update time with an empty URL string gives no usable pair, so the view shows
        // its progress bar while it requests again.
        SharedPrefs.putLong(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, System.currentTimeMillis());
        SharedPrefs.putString(PrefKeys.DAILY_WALLPAPER_URLS, "");
        DailyWallpaperView view = new DailyWallpaperView(app);
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressbar).getVisibility());

        // The time is reset to 0 so that any save by setWallpapers would show; with a single
        // wallpaper it must save none.
        SharedPrefs.putLong(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, 0);
        ArrayList<WallpaperModel> one = new ArrayList<>();
        one.add(new WallpaperModel());
        // Reached through reflection and called with a one-element list.
        Method setWallpapers = DailyWallpaperView.class.getDeclaredMethod("setWallpapers", ArrayList.class);
        setWallpapers.setAccessible(true);
        setWallpapers.invoke(view, one);
        assertEquals(0, SharedPrefs.getLong(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, 0));
    }

    @Test
    public void backStillDismissesThePanelAfterItIsAttachedAgain() {
        DailyWallpaperView view = new DailyWallpaperView(app);
        final int[] dismissed = {0};
        view.setWallpaperListener(new DailyWallpaperView.WallpaperListener() {
            public void onDismiss() { dismissed[0]++; }
            public void onWallpaperApplied() {}
            public void onRefreshRequested() {}
        });
        ViewGroup root = (ViewGroup) Robolectric.setupActivity(Activity.class).findViewById(android.R.id.content);
        root.addView(view);
        root.removeView(view);
        // After detach and re-attach, the back receiver must be registered exactly once: no
        // receiver gives 0 dismissals, a duplicate gives 2.
        root.addView(view);
        app.sendBroadcast(new Intent("PressBackKey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void offlineShowsTheNetworkError() {
        // With no active network, the view shows the error text and hides its content as soon as
        // it is constructed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DailyWallpaperView view = new DailyWallpaperView(app);
        assertEquals(View.VISIBLE, view.findViewById(R.id.txt_network_error).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fra_content).getVisibility());
    }
}
