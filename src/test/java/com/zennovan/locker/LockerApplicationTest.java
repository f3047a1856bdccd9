/*
 * Checks what LockerApplication.onCreate does on a device with three launcher apps. It fills the
 * locked-app list, the notification-app list and the phone package in SharedPrefs, starts
 * LockerService, and leaves the lists alone when it runs again.
 */
package com.zennovan.locker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.service.LockerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LockerApplicationTest {

    /**
     * Installs the package and returns a launcher entry for it whose activity is pkg + ".Main".
     * The caller decides which intents that entry answers.
     */
    private static ResolveInfo install(ShadowPackageManager pm, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        return ri;
    }

    @Test
    public void startSeedsTheListsOnceAndStartsTheLockService() {
        LockerApplication app = (LockerApplication) RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addResolveInfoForIntent(launcher, install(pm, "com.whatsapp"));
        pm.addResolveInfoForIntent(launcher, install(pm, "com.example.notes"));
        ResolveInfo dialer = install(pm, "com.android.dialer");
        pm.addResolveInfoForIntent(launcher, dialer);
        // The dialer also answers the call-button action, and that is the app the test expects as
        // TELPackName.
        pm.addResolveInfoForIntent(new Intent("android.intent.action.CALL_BUTTON"), dialer);
        // Clears stored preferences and started services so this onCreate starts from nothing,
        // without the values left by the launch Robolectric already made.
        app.getSharedPreferences("locker_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app).clearStartedServices();

        app.onCreate();

        // Of the three apps, only whatsapp and the dialer are locked and notes is not; each entry
        // ends with ';'.
        assertEquals("com.whatsapp;com.android.dialer;", SharedPrefs.getString(PrefKeys.LOCKED_APPS, null));
        assertEquals("com.android.dialer;", SharedPrefs.getString(PrefKeys.NOTIFICATION_APPS, null));
        assertEquals("com.android.dialer", SharedPrefs.getString("TELPackName", null));
        assertEquals(new ComponentName(app, LockerService.class), shadowOf(app).getNextStartedService().getComponent());

        // After whatsapp is removed, a second onCreate leaves the list unchanged, so the lists are
        // seeded only once.
        pm.deletePackage("com.whatsapp");
        app.onCreate();
        assertEquals("com.whatsapp;com.android.dialer;", SharedPrefs.getString(PrefKeys.LOCKED_APPS, null));
    }
}
