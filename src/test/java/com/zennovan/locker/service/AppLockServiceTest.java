/*
 * Runs the app lock from start to finish. The accessibility service sees window changes and starts
 * AppLockService, and the service shows an AppLockView over a locked package, keeping the view it
 * shows in its lockView field. Foreground changes are faked with accessibility events, and input
 * reaches the view through the public type and draw helpers, which PasswordSetupTest also uses.
 * Each test clears the preferences, installs the locked package in the shadow package manager and
 * points locker.server at a StubServer. Every test calls startLock first, because it starts the
 * service and shows the first lock.
 */
package com.zennovan.locker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.zennovan.locker.R;
import com.zennovan.locker.applock.AppLockPatternTotalView;
import com.zennovan.locker.applock.AppLockView;
import com.zennovan.locker.applock.view.AppsRecommdView;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.views.CustomButtonView;

import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {
    private static final String LOCKED = "com.whatsapp";

    private Application app;
    private NitificationAccessibilityService accessibility;
    private AppLockService service;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        System.setProperty("locker.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("locker_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        PackageInfo info = new PackageInfo();
        info.packageName = LOCKED;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The locked-apps list is separated by semicolons, with a trailing one; LOCKED is its
        // second entry.
        SharedPrefs.putString(PrefKeys.LOCKED_APPS, "com.tencent.mm;" + LOCKED + ";");
        // Cleared so that the next started service read in startLock is the one the accessibility
        // service starts.
        shadowOf(app).clearStartedServices();
        accessibility = Robolectric.setupService(NitificationAccessibilityService.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("locker.server");
        server.stop();
    }

    private void startLock(int lockType, String password) {
        SharedPrefs.putInt(PrefKeys.LOCK_TYPE, lockType);
        SharedPrefs.putString(PrefKeys.PASSWORD, password);
        // Connecting the accessibility service runs the lock setup: it sets InitAppLock and starts
        // AppLockService, which is then created here by hand.
        accessibility.onServiceConnected();
        assertTrue(SharedPrefs.getBoolean("InitAppLock", false));
        assertEquals(new ComponentName(app, AppLockService.class), shadowOf(app).getNextStartedService().getComponent());
        service = Robolectric.setupService(AppLockService.class);
        foreground(LOCKED);
        assertNotNull(service.lockView);
        assertTrue(service.lockView.isAttachedToWindow());
    }

    private void foreground(String pkg) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        accessibility.onAccessibilityEvent(event);
        // The looper is idled so that work the event posts to the main thread, such as adding or
        // removing the lock view, is done before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        // Depth first and pre-order, with the root included, so results follow layout order; type
        // relies on this order for the keys.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Types on the number pad, whose keys run 1-9, 0, Del. */
    public static void type(View root, String digits) {
        List<CustomButtonView> keys = find(root, CustomButtonView.class, new ArrayList<CustomButtonView>());
        for (char c : digits.toCharArray()) {
            // Digits 1 to 9 map to indices 0 to 8, and 0 maps to index 9, so '5' presses
            // keys.get(4). Only digits may be passed, and Del at index 10 is never pressed.
            keys.get(c == '0' ? 9 : c - '1').performClick();
        }
    }

    /** Draws a pattern (dots 1-9 row by row) on the pattern view under root. */
    public static void draw(View root, String dots) {
        AppLockPatternTotalView pattern = find(root, AppLockPatternTotalView.class, new ArrayList<AppLockPatternTotalView>()).get(0);
        // The dot grid is child 1 of the pattern view; the tests below read the tip from child 0.
        View grid = pattern.getChildAt(1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // Measured and laid out at 600 by 600, so each of the nine cells is 200 px square and
        // every touch lands on a known spot.
        grid.layout(0, 0, 600, 600);
        long now = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length(); i++) {
            int cell = dots.charAt(i) - '1';
            // Each touch goes to the centre of its cell. Dot 5 is cell 4, so x = (1 + 0.5) × 200 =
            // 300 and y = (1 + 0.5) × 200 = 300.
            x = (cell % 3 + 0.5f) * 200;
            y = (cell / 3 + 0.5f) * 200;
            // A down on the first dot and moves over the rest, followed by an up at the last
            // point, make one gesture.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String waitForTip(TextView tip, String prefix) throws InterruptedException {
        // Polls up to 200 times, 20 ms apart, about 4 s. It returns the text either way, so the
        // caller's assertion reports what was actually shown.
        for (int i = 0; i < 200 && !tip.getText().toString().startsWith(prefix); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return tip.getText().toString();
    }

    @Test
    public void rightNumberUnlocksUntilTheAppLeavesTheForeground() {
        startLock(0, "2580");
        AppLockView lock = service.lockView;
        // No ad loads here, so the lock keeps its own logo and name.
        assertEquals(app.getString(R.string.my_app_name), ((TextView) lock.findViewById(R.id.txt_app_name)).getText().toString());

        type(lock, "1111");
        // A wrong code leaves the same lock view in place.
        assertSame(lock, service.lockView);
        type(lock, "2580");
        assertNull(service.lockView);
        shadowOf(Looper.getMainLooper()).idle();
        // lockView is cleared at once, but the view is detached only after the looper runs.
        assertFalse(lock.isAttachedToWindow());

        foreground(LOCKED);
        // Coming back to the locked app, or switching to this app itself, keeps the unlock. Only
        // leaving for another app, here the launcher, locks it again.
        foreground(app.getPackageName());
        assertNull(service.lockView);
        foreground("com.android.launcher");
        foreground(LOCKED);
        assertNotNull(service.lockView);

        // The gift opens the recommended apps; Back first closes them, then leaves to the home screen and
        // keeps the app locked.
        service.lockView.findViewById(R.id.txt_gift).performClick();
        View recommend = find(service.lockView, AppsRecommdView.class, new ArrayList<AppsRecommdView>()).get(0);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        assertTrue(SharedPrefs.getBoolean(PrefKeys.GIFT_CLICKED, false));
        service.lockView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, recommend.getVisibility());
        assertNotNull(service.lockView);
        service.lockView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(service.lockView);
        // The second Back starts the home screen.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        foreground(LOCKED);
        assertNotNull(service.lockView);

        foreground("com.example.notes");
        // Once another app comes to the front, the lock view is removed.
        assertNull(service.lockView);
    }

    @Test
    public void fiveWrongNumbersLockOutWithTheCountdownTip() throws InterruptedException {
        startLock(0, "2580");
        AppLockView lock = service.lockView;
        TextView tip = lock.findViewById(R.id.txt_tip);
        // Four wrong codes stay under the limit; the fifth starts the lockout.
        for (int i = 0; i < 4; i++) {
            type(lock, "1234");
        }
        assertFalse(SharedPrefs.getBoolean(PrefKeys.LOCKOUT_ACTIVE, false));
        type(lock, "1234");
        assertTrue(SharedPrefs.getBoolean(PrefKeys.LOCKOUT_ACTIVE, false));
        // The pattern also allows 29, because a second may pass before the tip is read.
        assertTrue(waitForTip(tip, "Try again after").matches("Try again after (30|29) s"));

        // The right code is ignored while the lockout lasts.
        type(lock, "2580");
        assertSame(lock, service.lockView);

        // Moving the start back by 31 s puts it past the 30 s lockout, so the next tip update ends
        // the lockout and brings back the prompt.
        SharedPrefs.putLong("LockoutStartTime", System.currentTimeMillis() - 31000);
        assertEquals(app.getString(R.string.present_password), waitForTip(tip, "Enter"));
        assertFalse(SharedPrefs.getBoolean(PrefKeys.LOCKOUT_ACTIVE, false));
        type(lock, "2580");
        assertNull(service.lockView);
    }

    @Test
    public void patternUnlocksAndWrongPatternsLockOut() throws InterruptedException {
        startLock(1, "1235");
        AppLockView lock = service.lockView;
        TextView tip = (TextView) find(lock, AppLockPatternTotalView.class, new ArrayList<AppLockPatternTotalView>()).get(0).getChildAt(0);

        draw(lock, "123");
        // Three dots are rejected as too short.
        assertEquals(app.getString(R.string.pattern_too_short), tip.getText().toString());
        draw(lock, "1478");
        assertEquals(app.getString(R.string.wrong_pattern), tip.getText().toString());
        assertSame(lock, service.lockView);
        draw(lock, "1235");
        assertNull(service.lockView);

        foreground("com.android.launcher");
        foreground(LOCKED);
        // Leaving for the launcher and coming back shows a new lock view, so the view and its tip
        // are looked up again.
        lock = service.lockView;
        tip = (TextView) find(lock, AppLockPatternTotalView.class, new ArrayList<AppLockPatternTotalView>()).get(0).getChildAt(0);
        // Five wrong patterns start the lockout, just as five wrong numbers do.
        for (int i = 0; i < 5; i++) {
            draw(lock, "1478");
        }
        assertTrue(waitForTip(tip, "Try again after").startsWith("Try again after"));
        draw(lock, "1235");
        assertSame(lock, service.lockView);
    }
}
