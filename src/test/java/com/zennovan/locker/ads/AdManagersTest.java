/*
 * Checks the ad managers and the config loader by the events FlurryAgent records and by the events
 * they post on EventBus. Tests that need server answers start a StubServer and point the
 * locker.server property at it; the other tests leave that property unset. Asynchronous work is
 * awaited by polling a condition while the main looper is idled between tries. The recorded event
 * list is only read or cleared while its monitor is held.
 */
package com.zennovan.locker.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.zennovan.locker.LockerApplication;
import com.zennovan.locker.applock.model.AdEvent;
import com.zennovan.locker.applock.model.EventMessage;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.theme.ThemeConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    /**
     * Records each AdEvent and EventMessage it receives as "type name code", in the order they
     * arrive, so one string comparison checks both which classes were posted and in what order.
     */
    public static class Subscriber {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onAdEvent(AdEvent event) {
            got.add("AdEvent " + event.name + " " + event.code);
        }

        @Subscribe
        public void onMessage(EventMessage event) {
            got.add("EventMessage " + event.name + " " + event.code);
        }
    }

    @Before
    public void setUp() {
        // Cleared under the list's own monitor, the same one the readers take, so events from one
        // test never reach the next.
        synchronized (FlurryAgent.events) {
            FlurryAgent.events.clear();
        }
    }

    @After
    public void tearDown() {
        // Cleared so a later test does not send requests to a stopped server; server stays null in
        // tests that never start one.
        System.clearProperty("locker.server");
        if (server != null) {
            server.stop();
        }
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times, idling the main looper so posted callbacks run and sleeping 20 ms
        // each time, which gives about 10 s before the final assertion fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The parameters of the last event logged under name, or null. */
    private static String logged(String name) {
        // A later match overwrites an earlier one, so the last event logged wins. An event with no
        // parameters gives "" and no matching event gives null, so a test can tell "logged without
        // values" apart from "not logged".
        String params = null;
        synchronized (FlurryAgent.events) {
            for (FlurryAgent.Event e : FlurryAgent.events) {
                if (e.name.equals(name)) {
                    params = e.params.isEmpty() ? "" : e.params.toString();
                }
            }
        }
        return params;
    }

    @Test
    public void configLoadsFromTheServerAndAManagerUsesItsCacheTime() throws Exception {
        server = StubServer.start(0);
        System.setProperty("locker.server", server.baseUrl());

        ThemeConfigManager.getInstance().loadConfig();
        // The stored config time becomes non-zero only once the loaded config has been saved, so
        // this marks the end of the asynchronous load.
        await(() -> SharedPrefs.getLong(PrefKeys.KEY_LOCK_CONFIG_TIME, 0) != 0);

        assertTrue(SharedPrefs.getString(PrefKeys.KEY_LOCK_CONFIG, "").contains("a_wall_cache_time"));
        assertEquals(30, ThemeConfigManager.getInstance().getConfigInfo().getaWallCacheTime());
        // The served wall cache time (30), not the 180 used without a config.
        ViewAdManager.getInstance().loadAds(context);
        assertEquals("{value=30}", logged("ADViewCacheTime"));
    }

    @Test
    public void noAdAnswersRunTheFailurePaths() throws Exception {
        // The listener sets this flag; it is held in an array because the anonymous class can only
        // capture effectively final locals.
        final boolean[] failed = {false};
        BottomAdManager.getInstance().setListener(new BottomAdManager.BottomAdListener() {
            @Override
            public void onAdFailed() {
                failed[0] = true;
            }

            @Override
            public void onAdClicked() {
            }
        });
        BottomAdManager.getInstance().loadBottomAd(context);
        // Set to false first, so finding it true again proves the failure path set it.
        ThemeListAdManager.getInstance().needsRefresh = false;
        ThemeListAdManager.getInstance().loadAds(context);

        // Nothing serves ads in this test, so both managers must take their failure paths: the
        // bottom listener's onAdFailed, and the theme list's refresh flag.
        await(() -> failed[0] && ThemeListAdManager.getInstance().isNeedsRefresh());
        assertEquals("", logged("AD_Bottom_AdLoadedError_广告加载失败"));
        assertEquals("{value=Event_Failed}", logged("ThemeListAd_FB"));
    }

    @Test
    public void requestTasksGiveTheirThreadsBackToThePoolAndRunAgainOnThem() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) LockerApplication.getExecutorService();
        // Two rounds are run because the second can only pass if the threads freed by the first
        // take the new tasks.
        for (int round = 1; round <= 2; round++) {
            BottomAdManager.getInstance().loadBottomAd(context);
            CleanMemoryReporter.getInstance().reportCleanMemory(context);
            ViewNewsAdManager.getInstance().loadAds(context);
            // Bottom, clean memory and the two news tasks each log one request a round.
            int expected = 4 * round;
            // The counts add up across rounds, so expected is 4 after round 1 and 8 after round 2.
            // An active count of 0 shows that every task has finished and given its thread back.
            await(() -> requests() == expected && pool.getActiveCount() == 0);
        }
    }

    private static int requests() {
        int requests = 0;
        synchronized (FlurryAgent.events) {
            for (FlurryAgent.Event e : FlurryAgent.events) {
                // An event counts as one request if its parameters mention Event_Request or its
                // name starts with AD_Bottom_equest.
                requests += e.params.toString().contains("Event_Request") || e.name.startsWith("AD_Bottom_equest") ? 1 : 0;
            }
        }
        return requests;
    }

    @Test
    public void managersPostTheEventClassTheirViewsTake() {
        Subscriber subscriber = new Subscriber();
        // The default bus is shared with other tests, so the finally block always unregisters this
        // subscriber, even if a load throws.
        EventBus.getDefault().register(subscriber);
        try {
            // No strategy from the stand-in: the home ad falls back to type 3.
            LockAdManager.getInstance().loadHomeAd(context);
            ChargeAdManager.getInstance().postCacheEvent();
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        // Subscribe methods with the default thread mode are called on the posting thread, so both
        // events are recorded before this line, in the order they were posted.
        assertEquals("[AdEvent LockViewAd_FB 3, EventMessage ChargeWallAd_FB 0]", subscriber.got.toString());
    }

    @Test
    public void chargeAdsRequestOnlyAfterMoreThanFiveLockScreenOpensOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Five opens are not enough, because a request needs a count above five, so no cache time
        // is logged.
        SharedPrefs.putInt("OpenTLockView", 5);
        ChargeAdManager.getInstance().requestChargeAds(context);
        assertEquals(null, logged("BatteryCacheTime"));

        SharedPrefs.putInt("OpenTLockView", 6);
        ChargeAdManager.getInstance().requestChargeAds(context);
        assertFalse(logged("BatteryCacheTime") == null);

        synchronized (FlurryAgent.events) {
            FlurryAgent.events.clear();
        }
        // The count stays at 6 here, so only the switch from Wi-Fi to a mobile network keeps this
        // request from logging.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ChargeAdManager.getInstance().requestChargeAds(context);
        assertEquals(null, logged("BatteryCacheTime"));
    }
}
