/*
 * Exercises LockerService end to end. A screen-off broadcast makes the service add a TLockView to
 * the WindowManager, and each test then touches, clicks or posts EventBus events into that view
 * tree. Each test checks whether the lock view is still attached, which is how an unlock shows.
 * Weather and ads talk to a StubServer whose address is passed through a system property before
 * the service is created. setUp wipes the locker_prefs file and the record of started services, so
 * counters and started intents belong to the current test only. tearDown destroys the service,
 * empties the shared notification list and stops the server.
 */
package com.zennovan.locker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.Utils.NotificationUtils;
import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.config.ServerConfig;
import com.zennovan.locker.giftube.view.GifTuBeListView;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.theme.ThemeImageLoader;
import com.zennovan.locker.theme.views.ThemeBaseView;
import com.zennovan.locker.views.Ad2VPChargingAdView;
import com.zennovan.locker.views.Ad2VPMainView;
import com.zennovan.locker.views.CleamMemoryTipView;
import com.zennovan.locker.views.CleanMemoryTipViewForBottom;
import com.zennovan.locker.views.TBottomActionView;
import com.zennovan.locker.views.TLockView;
import com.zennovan.locker.views.TSlideTextView;
import com.zennovan.locker.views.WeatherDetailView;
import com.zennovan.locker.weather.WeatherManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {
    private Application app;
    private ServiceController<LockerService> service;
    private StubServer server;

    @Before
    public void setUp() {
        // Port 0 lets the stub server take any free port; baseUrl() reports the port it got.
        server = StubServer.start(0);
        // Set before the service is created, so the requests the service makes go to the stub.
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("locker_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        // Cleared before creation, so the WeatherService start made by create() is the first
        // started service the weather test reads.
        shadowOf(app).clearStartedServices();
        service = Robolectric.buildService(LockerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        NotificationUtils.notifications.clear();
        System.clearProperty(ServerConfig.PROPERTY);
        server.stop();
    }

    private TLockView screenOff() {
        // The broadcast is only queued; idling the main looper delivers it, so the lock view is
        // attached before lockView() looks.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return lockView();
    }

    /**
     * Returns the first TLockView among the views added to the window manager, or null once it has
     * been removed. The tests use this to detect an unlock.
     */
    private TLockView lockView() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (view instanceof TLockView) {
                return (TLockView) view;
            }
        }
        return null;
    }

    /**
     * Depth-first search that includes root itself and returns matches in pre-order, so get(0) is
     * the outermost or earliest child match.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Posts a named event as either EventMessage or AdEvent, since subscribers listen by type. It
     * then idles the main looper, so main-thread subscribers have run before the caller asserts.
     */
    private static void post(String name, boolean asEventMessage) {
        if (asEventMessage) {
            EventMessage event = new EventMessage();
            event.name = name;
            EventBus.getDefault().post(event);
        } else {
            AdEvent event = new AdEvent();
            event.name = name;
            EventBus.getDefault().post(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x) {
        // Down time 0 and y 10 are fixed; only the action and x vary between calls.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void screenOffShowsTheThemeViewAndCountsEachOpen_slideAndUnlockEventsRemoveIt() {
        TLockView lock = screenOff();
        assertNotNull(lock);
        // OpenTLockView counts each time the lock view is shown: one here, and three after the two
        // further screen-offs below.
        assertEquals(1, SharedPrefs.getInt("OpenTLockView", 0));
        ThemeBaseView theme = find(lock, ThemeBaseView.class).get(0);
        TSlideTextView slide = find(theme, TSlideTextView.class).get(0);
        assertTrue(slide.getParent() == theme && find(theme, TBottomActionView.class).get(0).getParent() == theme);
        assertEquals(1, find(lock, Ad2VPMainView.class).size());
        // The default shadow memory info does not bring up the clean-memory tip; the low-memory
        // test sets its own.
        assertTrue(find(lock, CleamMemoryTipView.class).isEmpty());
        // With no wallpaper.jpg in the theme cache, the image behind the theme view has no
        // drawable.
        assertNull(((ImageView) ((ViewGroup) theme.getParent()).getChildAt(0)).getDrawable());

        // A short drag springs back; a long one unlocks.
        slide.layout(0, 0, 900, 100);
        // On a 900-pixel-wide track, this first drag moves 190 pixels and leaves the lock in
        // place.
        touch(slide, MotionEvent.ACTION_DOWN, 10);
        touch(slide, MotionEvent.ACTION_MOVE, 200);
        touch(slide, MotionEvent.ACTION_UP, 200);
        assertNotNull(lockView());
        // The second drag moves 590 pixels and removes the lock view.
        touch(slide, MotionEvent.ACTION_DOWN, 10);
        touch(slide, MotionEvent.ACTION_MOVE, 600);
        touch(slide, MotionEvent.ACTION_UP, 600);
        assertNull(lockView());

        // Each unlock event gets a fresh lock. The clean-memory name goes out as an AdEvent, and
        // the name ending in NewsView goes out as an EventMessage.
        for (String name : new String[]{"unLockViewForCleanMemory", "unLockViewForNewsView"}) {
            assertNotNull(screenOff());
            post(name, name.endsWith("NewsView"));
            assertNull(lockView());
        }
        assertEquals(3, SharedPrefs.getInt("OpenTLockView", 0));

        assertNotNull(screenOff());
        // The close-system-dialogs broadcast with reason homekey also removes the lock.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lockView());
    }

    @Test
    public void mainPageShowsTheWallpaperTheNotificationsAndTheChargingAd_aTapOpensOneAndUnlocks() throws Exception {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, "New message");
        notification.contentIntent = PendingIntent.getActivity(app, 0,
                new Intent(Intent.ACTION_VIEW).setPackage("com.whatsapp"), PendingIntent.FLAG_IMMUTABLE);
        // Added straight into the shared list that the lock screen renders, without going through
        // the listener service.
        NotificationUtils.notifications.add(new android.service.notification.StatusBarNotification(
                "com.whatsapp", "com.whatsapp", 1, null, 0, 0, notification, android.os.Process.myUserHandle(), null, 0));
        // A sticky broadcast stays available to later receivers, so the service sees AC charging
        // when it builds the lock.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

        File wallpaper = new File(ThemeImageLoader.getInstance().getCacheFolder(), "wallpaper.jpg");
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        TLockView lock = screenOff();
        // Deleted right after the lock is built, so the other tests, which expect no wallpaper,
        // are not affected.
        wallpaper.delete();
        assertNotNull(((ImageView) ((ViewGroup) find(lock, ThemeBaseView.class).get(0).getParent()).getChildAt(0)).getDrawable());
        assertEquals(1, find(lock, Ad2VPChargingAdView.class).size());
        TextView row = null;
        for (TextView text : find(lock, TextView.class)) {
            if (text.getText().toString().equals("New message")) {
                row = text;
            }
        }
        assertNotNull(row);
        ((View) row.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity carries the package of the notification's content intent.
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getPackage());
        assertNull(lockView());
    }

    /**
     * Shared check after an ad click: idle so the click's posted work runs, then expect the web
     * redirect activity and no lock view.
     */
    private void assertAdLinkOpenedAndUnlocked() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TWebRedirectViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(lockView());
    }

    @Test
    public void startingRequestsTheWeatherOfTheAutomaticCity_theWeatherPageShowsIt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The expected automatic city is Paris, so the default zone is forced here and restored
        // once the wait ends.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // Unit 1 is paired with the °C suffix expected below.
        SharedPrefs.putInt(PrefKeys.TEMP_UNIT, 1);
        // Creating LockerService started the weather service; its intent is replayed into a
        // separately built WeatherService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WeatherService.class, started).create().startCommand(0, 1);
        // Polls up to 500 times at 20 ms each, about 10 seconds, idling the looper so the response
        // can be stored under WEATHER_DATA.
        for (int i = 0; i < 500 && SharedPrefs.getString(WeatherManager.WEATHER_DATA, null) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TimeZone.setDefault(zone);

        JSONObject weather = new JSONObject(SharedPrefs.getString(WeatherManager.WEATHER_DATA, "{}"));
        assertEquals("Paris", weather.optString("city"));
        TextView temp = find(screenOff(), WeatherDetailView.class).get(0).findViewById(R.id.temp);
        // The expected text truncates temp_c toward zero, so 18.7 must show as 18°C.
        assertEquals((int) weather.optJSONObject("current").optDouble("temp_c") + "°C", temp.getText().toString());
    }

    @Test
    public void lowMemoryLaysTheCleanTipOverTheLockScreenUntilItCloses_theTipsAdAreasOpenTheirLinkAndUnlock() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1000 MiB total with 150 MiB available, 15 percent free, makes the clean-memory tip
        // appear on the next lock.
        info.totalMem = 1000L << 20;
        info.availMem = 150L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        TLockView lock = screenOff();
        assertEquals(1, find(lock, CleamMemoryTipView.class).size());
        // Closing the tip removes only the tip; the lock view stays.
        post("CloseCleanMemoryTipView", false);
        assertTrue(find(lock, CleamMemoryTipView.class).isEmpty());
        assertNotNull(lockView());

        // The tools button opens the bottom clean panel. Its ad area, and later the top tip's ad
        // area on a new lock, each open a web link and unlock.
        find(lock, TBottomActionView.class).get(0).findViewById(R.id.img_tools).performClick();
        find(lock, CleanMemoryTipViewForBottom.class).get(0).findViewById(R.id.rel_memory_ad).performClick();
        assertAdLinkOpenedAndUnlocked();
        // Memory is still low, so the fresh lock shows the tip again.
        find(screenOff(), CleamMemoryTipView.class).get(0).findViewById(R.id.rel_memory_ad).performClick();
        assertAdLinkOpenedAndUnlocked();
    }

    @Test
    public void weatherCancelAndDailyBackReturnToTheMainPage_toolsShowsAndRemovesTheCleanPanel_cameraOpensTheCameraAndUnlocks() {
        TLockView lock = screenOff();
        ViewPager pager = find(lock, ViewPager.class).get(0);
        // Pages are addressed relative to the main page: one after it is the weather page, one
        // before it is the daily wallpaper page.
        int mainPage = pager.getCurrentItem();
        WeatherDetailView weather = find(lock, WeatherDetailView.class).get(0);
        pager.setCurrentItem(mainPage + 1);
        assertTrue(pager.getCurrentItem() != mainPage);
        // With the news list open, Back closes the list and the lock stays on the weather page.
        weather.findViewById(R.id.img_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling a full second lets delayed work from closing the list finish before the page and
        // tree are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(find(lock, GifTuBeListView.class).isEmpty());
        assertEquals(mainPage + 1, pager.getCurrentItem());
        assertNotNull(lockView());
        // Cancel on the weather page returns to the main page.
        weather.findViewById(R.id.btn_cancel).performClick();
        assertEquals(mainPage, pager.getCurrentItem());

        TBottomActionView actions = find(lock, TBottomActionView.class).get(0);
        actions.findViewById(R.id.img_tools).performClick();
        CleanMemoryTipViewForBottom panel = find(lock, CleanMemoryTipViewForBottom.class).get(0);
        // This event fills the panel, making its rel_fire_content area visible.
        post("QueryOverBGAppForTBottomToolView", false);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rel_fire_content).getVisibility());
        // This event removes the bottom panel from the lock tree.
        post("CloseCleanMemoryTipViewBottom", false);
        assertTrue(find(lock, CleanMemoryTipViewForBottom.class).isEmpty());

        // Back on the daily wallpaper page reaches it as "PressBackKey" and it goes back too.
        pager.setCurrentItem(mainPage - 1);
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mainPage, pager.getCurrentItem());

        // The camera button starts the still-image camera and also unlocks.
        actions.findViewById(R.id.img_camera).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(lockView());
    }
}
