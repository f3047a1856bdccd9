package com.zennovan.locker.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.zennovan.locker.R;
import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.theme.ThemeImageLoader;
import com.zennovan.locker.views.DailyWallpaperView;
import com.zennovan.locker.wallpaper.model.WallpaperModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    private final ArrayList<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("locker.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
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

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Subscribe
    public void onEvent(AdEvent event) {
        events.add(event.name);
    }

    @Test
    public void loadsTwoTilesAndAdsFromTheServerAndAppliesOneAsTheLockWallpaper() throws Exception {
        final DailyWallpaperView view = new DailyWallpaperView(app);
        waitFor(() -> view.findViewById(R.id.ad_right).getVisibility() == View.VISIBLE
                && !SharedPrefs.getString(PrefKeys.DAILY_WALLPAPER_URLS, "").isEmpty());
        String[] urls = SharedPrefs.getString(PrefKeys.DAILY_WALLPAPER_URLS, "").split(";");
        assertEquals(4, urls.length);
        assertTrue(urls[1].startsWith(server.baseUrl() + "/wallpapers/img/pic_"));

        view.findViewById(R.id.wallpaper_left).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.img_preview).getVisibility());
        view.findViewById(R.id.but_use).performClick();
        waitFor(() -> new File(lockWallpaper()).exists());
        assertArrayEquals(fetch(urls[1]), Files.readAllBytes(new File(lockWallpaper()).toPath()));

        EventBus.getDefault().register(this);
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
        SharedPrefs.putLong(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, System.currentTimeMillis());
        SharedPrefs.putString(PrefKeys.DAILY_WALLPAPER_URLS, "http://w.example/t0;http://w.example/p0;http://w.example/t1;http://w.example/p1");
        byte[] picture = {1, 2, 3, 4};
        ImageLoader.getInstance().getDiskCache().save("http://w.example/p0", new ByteArrayInputStream(picture), null);
        DailyWallpaperView view = new DailyWallpaperView(app);
        Button apply = (Button) view.findViewById(R.id.but_use);

        view.findViewById(R.id.wallpaper_left).performClick();
        apply.performClick();
        assertEquals(app.getString(R.string.successful_use_theme), apply.getText().toString());
        assertArrayEquals(picture, Files.readAllBytes(new File(lockWallpaper()).toPath()));

        view.findViewById(R.id.img_preview).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.img_preview).getVisibility());
        assertEquals(app.getString(R.string.apply), apply.getText().toString());
        new File(lockWallpaper()).delete();
        view.findViewById(R.id.wallpaper_left).performClick();
        apply.performClick();
        assertTrue(new File(lockWallpaper()).exists());
    }

    @Test
    public void unreadableSavedPairIsRequestedAgainAndASinglePickSavesNoTime() throws Exception {
        SharedPrefs.putLong(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, System.currentTimeMillis());
        SharedPrefs.putString(PrefKeys.DAILY_WALLPAPER_URLS, "");
        DailyWallpaperView view = new DailyWallpaperView(app);
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressbar).getVisibility());

        SharedPrefs.putLong(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, 0);
        ArrayList<WallpaperModel> one = new ArrayList<>();
        one.add(new WallpaperModel());
        Method setWallpapers = DailyWallpaperView.class.getDeclaredMethod("setWallpapers", ArrayList.class);
        setWallpapers.setAccessible(true);
        setWallpapers.invoke(view, one);
        assertEquals(0, SharedPrefs.getLong(PrefKeys.DAILY_WALLPAPER_UPDATE_TIME, 0));
    }

    @Test
    public void offlineShowsTheNetworkError() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DailyWallpaperView view = new DailyWallpaperView(app);
        assertEquals(View.VISIBLE, view.findViewById(R.id.txt_network_error).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.fra_content).getVisibility());
    }
}
