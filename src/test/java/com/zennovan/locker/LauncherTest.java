/*
 * Robolectric tests that drive the launcher's screens: each starts an activity, clicks its views
 * and checks which activity or settings intent it opens, which events reach FlurryAgent.events and
 * what text it shows. Screens that use the network are pointed at a local StubServer, or at a
 * fixed address, through the locker.server system property. Process and memory figures come from
 * the two shadow classes below. setUp and tearDown reset the static state the tests share: the
 * event list, the recommendation cache, the server property and the default locale.
 */
package com.zennovan.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.zennovan.locker.activity.CleanMemoryActivity;
import com.zennovan.locker.activity.FeedBackActivity;
import com.zennovan.locker.activity.HelpActivity;
import com.zennovan.locker.activity.MainActivity;
import com.zennovan.locker.activity.OtherSettingsActivity;
import com.zennovan.locker.activity.TWebRedirectViewActivity;
import com.zennovan.locker.activity.ThemeListActivity;
import com.zennovan.locker.activity.WallpaperListActivity;
import com.zennovan.locker.custom.CustomPasswordActivity;
import com.zennovan.locker.custom.PatternPasswordActivity;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.theme.RecommendModelCache;
import com.zennovan.locker.theme.ThemeImageLoader;
import com.zennovan.locker.views.CoverActionView;
import com.zennovan.locker.weather.WeatherSelectCityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Set only by tests that start a server; tearDown stops it when it is present.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // The list is static, so it is cleared under its own lock, the same lock that logged reads
        // under.
        synchronized (FlurryAgent.events) {
            FlurryAgent.events.clear();
        }
        // The cache is a singleton, so without this the themes test would also count models left
        // by an earlier test.
        RecommendModelCache.getInstance().otherModels.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("locker.server");
        if (server != null) {
            server.stop();
        }
        // Restores the locale that the help test changes, so later tests read English pages and
        // text.
        Locale.setDefault(Locale.US);
    }

    /**
     * Polls for work done off the main thread. It runs up to 500 rounds, each running queued
     * main-looper tasks and then sleeping 20 ms, for about 10 seconds in all. It then asserts the
     * condition, so a timeout fails the test.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static boolean logged(String name) {
        synchronized (FlurryAgent.events) {
            for (FlurryAgent.Event e : FlurryAgent.events) {
                if (e.name.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Explicit intents give their target class name; intents without a component, such as settings
     * screens, give their action. Each call consumes the next started activity, so calls must
     * follow the clicks in order.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void mainMenuTilesCountAndOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // setupActivity runs create, start and resume, so this first launch in a fresh test counts
        // as open number 1.
        assertEquals(1, SharedPrefs.getInt(PrefKeys.MAIN_ACTIVITY_OPEN_COUNT, 0));
        assertTrue(logged("OpenMainActivityNum_打开MainActivity的次数"));
        ViewGroup grid = ((CoverActionView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).gridLayout;
        assertFalse(grid.getChildAt(0).isSelected());

        // The grid order is theme, wallpaper, password, settings. The password tile, at index 2,
        // is tested last because it opens a dialog.
        grid.getChildAt(0).performClick();
        assertEquals(ThemeListActivity.class.getName(), started(activity));
        assertTrue(logged("MainActivityForClickTheme_主界面点击Theme"));
        grid.getChildAt(1).performClick();
        assertEquals(WallpaperListActivity.class.getName(), started(activity));
        assertTrue(logged("MainActivityForClickWallpaper_主界面点击Wallpaper"));
        grid.getChildAt(3).performClick();
        assertEquals(OtherSettingsActivity.class.getName(), started(activity));
        assertTrue(logged("MainActivityForClickSetting_主界面点击Setting"));

        // The password tile asks for the type: number, then pattern.
        grid.getChildAt(2).performClick();
        assertTrue(logged("MainActivityForClickPassword_主界面点击Password"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The positive button picks the number password and must also dismiss the dialog.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(CustomPasswordActivity.class.getName(), started(activity));
        // A second tap opens a fresh dialog, whose negative button picks the pattern password.
        grid.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertEquals(PatternPasswordActivity.class.getName(), started(activity));
    }

    @Test
    public void themesListShowsTheServersRecommendationsAndATapOpensItsPage() throws Exception {
        server = StubServer.start(0);
        System.setProperty("locker.server", server.baseUrl());
        ThemeListActivity activity = Robolectric.setupActivity(ThemeListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.lis_themes);
        // The list fills only after the server answers, so the test waits. The 3 visible rows and
        // 5 cached models are what the stub's answer yields.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(5, RecommendModelCache.getInstance().otherModels.size());

        // With no recycled view, getView builds row 0 afresh; its second child is the part that
        // opens the theme's page.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        row.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TWebRedirectViewActivity.class.getName(), intent.getComponent().getClassName());
        // The page address is the server base URL plus /apps/ and the package name, here
        // com.example.theme2.
        assertEquals(server.baseUrl() + "/apps/com.example.theme2", intent.getStringExtra("webUriString"));
    }

    @Test
    public void otherSettingsEntriesOpenTheirScreens() {
        System.setProperty("locker.server", "http://127.0.0.1:9");
        OtherSettingsActivity activity = Robolectric.setupActivity(OtherSettingsActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.lis_settings);

        // Rows are clicked by position, 0 to 5, without a view. Row 0 asks in a dialog before it
        // opens the accessibility settings.
        list.performItemClick(null, 0, 0);
        assertTrue(logged("MainActivityForClickAppLock_主界面点击AppLock"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started(activity));

        list.performItemClick(null, 1, 1);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", started(activity));
        assertTrue(logged("MainActivityForClickNotification_主界面点击Notification"));
        list.performItemClick(null, 2, 2);
        assertEquals(WeatherSelectCityActivity.class.getName(), started(activity));
        assertTrue(logged("MainActivityForClickWeather_主界面点击Weather"));
        list.performItemClick(null, 3, 3);
        assertEquals(CleanMemoryActivity.class.getName(), started(activity));
        list.performItemClick(null, 4, 4);
        assertEquals(HelpActivity.class.getName(), started(activity));
        list.performItemClick(null, 5, 5);
        // This row is checked through the raw intent because its URL extra must be read too.
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/feedback", feedback.getStringExtra("webUriString"));
    }

    /** The running processes the library would read from /proc. */
    @Implements(AndroidProcesses.class)
    public static class ShadowAndroidProcesses {
        @Implementation
        protected static List<AndroidAppProcess> getRunningAppProcesses() {
            List<AndroidAppProcess> list = new ArrayList<>();
            String[] names = {"com.example.big", "com.example.small"};
            for (int i = 0; i < names.length; i++) {
                // Each process is built through the library's own Parcel creator. The fields are a
                // name, pid 101 or 102, a byte 0 and uid 10001 or 10002, written in the order
                // createFromParcel reads them.
                Parcel p = Parcel.obtain();
                p.writeString(names[i]);
                p.writeInt(101 + i);
                p.writeByte((byte) 0);
                p.writeInt(10001 + i);
                // Rewinds the parcel so that reading starts at the name rather than past the last
                // write.
                p.setDataPosition(0);
                list.add(AndroidAppProcess.CREATOR.createFromParcel(p));
            }
            return list;
        }
    }

    /** Gives pid 101 100 MB and pid 102 50 MB, and records every killed package. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessActivityManager extends ShadowActivityManager {
        /**
         * Static so the test can read it after the activity has killed the processes. It outlives
         * a single test, so the clean test clears it first.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Sizes are in kilobytes: 100*1024 kB is 100 MB for pid 101, and every other pid gets
            // 50 MB, so the two processes add up to 150 MB. Only pids[0] is read and only one
            // entry is returned, so these sizes hold only when one pid is asked per call.
            info.otherPrivateDirty = pids[0] == 101 ? 100 * 1024 : 50 * 1024;
            return new Debug.MemoryInfo[] {info};
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    /**
     * Sets up the state the clean screen reads: both shadow process names are installed as
     * packages, and 1000 MB of 4000 MB is free, so 3000/4000 = 75% is in use. A sticky battery
     * broadcast gives its level out of 100 as the battery percentage. The activity starts last
     * because the test checks its text right after start.
     */
    private static CleanMemoryActivity startCleanMemory(int batteryLevel) {
        Context app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[] {"com.example.big", "com.example.small"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The shift by 20 turns megabytes into bytes: 4000 MB is 4194304000 bytes, which is past
        // the int range and so needs the long literal.
        memory.totalMem = 4000L << 20;
        memory.availMem = 1000L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", batteryLevel).putExtra("scale", 100));
        return Robolectric.setupActivity(CleanMemoryActivity.class);
    }

    /**
     * instrumentedPackages lets Robolectric swap the library's static method for the shadow;
     * without it that package is not instrumented.
     */
    @Test
    @Config(instrumentedPackages = "com.jaredrummler.android.processes",
            shadows = {ShadowAndroidProcesses.class, ShadowProcessActivityManager.class})
    public void cleanMemoryShowsTheTotalAndPercentAndCleanKillsTheProcesses() throws Exception {
        ShadowProcessActivityManager.killed.clear();
        final CleanMemoryActivity activity = startCleanMemory(80);
        final TextView number = (TextView) activity.findViewById(R.id.txt_memory_number);
        // The total of 150 is the 100 MB plus 50 MB of the two shadow processes, and the 75% comes
        // from the memory set in startCleanMemory.
        idleUntil(() -> "150".contentEquals(number.getText()));
        assertEquals("75% of memory in use. Clean background apps to free it.",
                ((TextView) activity.findViewById(R.id.txt_tip_content)).getText().toString());
        assertEquals("Freed 150M", ((TextView) activity.findViewById(R.id.txt_clean_number)).getText().toString());

        activity.findViewById(R.id.btn_clean).performClick();
        // The second panel shows as soon as the button is clicked, while the result panel appears
        // only after the killing finishes, hence the wait.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_second).getVisibility());
        idleUntil(() -> activity.findViewById(R.id.rel_clean_after).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("com.example.big", "com.example.small"), ShadowProcessActivityManager.killed);
        assertEquals("150", number.getText().toString());

        activity.findViewById(R.id.ll_process_rem_content).performClick();
        assertEquals(TWebRedirectViewActivity.class.getName(), started(activity));
        activity.findViewById(R.id.img_close2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanMemoryUnderThirtyPercentBatteryShowsTheBatteryTipAndCloses() {
        CleanMemoryActivity activity = startCleanMemory(20);
        assertEquals("Only 20% battery left. Clean background apps to save power.",
                ((TextView) activity.findViewById(R.id.txt_tip_content)).getText().toString());
        assertEquals("Battery low", ((TextView) activity.findViewById(R.id.txt_tip_title)).getText().toString());
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());

        CleanMemoryActivity second = startCleanMemory(20);
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void helpLoadsTheEnglishPageAndTheChineseOneUnderAChineseLocale() throws Exception {
        HelpActivity english = Robolectric.setupActivity(HelpActivity.class);
        // Under the default US locale the English page loads. With no wallpaper file, the blurred
        // background falls back to a plain colour.
        assertEquals("file:///android_asset/help/help_english_v1_0_7.html",
                shadowOf((WebView) english.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(english.findViewById(R.id.blur_bg).getBackground() instanceof ColorDrawable);

        // With a lock wallpaper the background is that wallpaper, blurred.
        Bitmap wallpaper = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Writing wallpaper.jpg into the theme cache folder is what makes the next screen use a
        // blurred bitmap as its background.
        try (FileOutputStream out = new FileOutputStream(ThemeImageLoader.getInstance().getCacheFolder() + "/wallpaper.jpg")) {
            wallpaper.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Changed before the second screen starts; tearDown sets it back to US.
        Locale.setDefault(Locale.CHINA);
        HelpActivity chinese = Robolectric.setupActivity(HelpActivity.class);
        assertEquals("file:///android_asset/help/help_v1_0_7.html",
                shadowOf((WebView) chinese.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(chinese.findViewById(R.id.blur_bg).getBackground() instanceof BitmapDrawable);
        chinese.findViewById(R.id.btn_cancel).performClick();
        assertTrue(chinese.isFinishing());
    }

    @Test
    public void feedbackLoadsItsPageAndOfflineShowsADialogWhoseButtonCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)
                .putExtra("webUriString", "http://127.0.0.1:9/feedback");
        FeedBackActivity online = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:9/feedback", shadowOf((WebView) online.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(null, ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next screen behaves as offline; the first screen was built
        // while a network was present.
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedBackActivity offline = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No network connection. Please try again later.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The dialog's button both dismisses the dialog and finishes the screen.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(offline.isFinishing());
    }
}
