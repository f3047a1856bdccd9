/*
 * Drives LockerNoticeService under Robolectric to check which active notifications it keeps in the
 * static NotificationUtils list and how a cancel command trims that list. It also checks that
 * opening notification-access settings launches the AccessTipActivity guide as well. Each test
 * instance creates its own service through the controller field. tearDown destroys that service
 * and empties the static list so no notification leaks into the next test.
 */
package com.zennovan.locker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zennovan.locker.Utils.NotificationUtils;
import com.zennovan.locker.activity.AccessTipActivity;
import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockerNoticeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and created during field initialisation, so every test method gets a newly created
     * service; the first test reaches it with get().
     */
    private final ServiceController<LockerNoticeService> controller = Robolectric.buildService(LockerNoticeService.class).create();

    @After
    public void tearDown() {
        controller.destroy();
        // The list is static, so without clearing it one test's titles would still be present in
        // the next.
        NotificationUtils.notifications.clear();
    }

    /**
     * Builds a bare notification whose only contents are the title that titles() reads back and
     * the flags under test.
     */
    private static Notification notification(String title, int flags) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.flags = flags;
        return notification;
    }

    /**
     * Joins the kept titles in list order, each followed by ';'. An empty list gives an empty
     * string, and a wrong order shows up in the assertion.
     */
    private static String titles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < NotificationUtils.notifications.size(); i++) {
            titles.append(NotificationUtils.notifications.get(i).getNotification().extras.getString(Notification.EXTRA_TITLE)).append(';');
        }
        return titles.toString();
    }

    @Test
    public void keepsTheWhitelistedNotOngoingNotifications_cancelSpecifiedRemovesOne() {
        // Only com.whatsapp is whitelisted, so the com.example.game entry must be dropped.
        SharedPrefs.putString(PrefKeys.NOTIFICATION_APPS, "com.whatsapp;");
        LockerNoticeService service = controller.get();
        ShadowNotificationListenerService shadow = shadowOf(service);
        shadow.addActiveNotification("com.whatsapp", 1, notification("first", Notification.FLAG_AUTO_CANCEL));
        shadow.addActiveNotification("com.whatsapp", 2, notification("ongoing", Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
        shadow.addActiveNotification("com.example.game", 3, notification("other app", 0));
        shadow.addActiveNotification("com.whatsapp", 4, notification("second", 0));
        // A null posted notification still makes the service rebuild the list from the active
        // ones. Ids 1 and 4 survive, id 2 is dropped for its ongoing and no-clear flags, and id 3
        // is dropped for its package. The kept order is reversed, so 4 comes before 1.
        service.onNotificationPosted(null);
        assertEquals("second;first;", titles());

        NotificationUtils.sendNotificationCommand(app, 3, "com.whatsapp", null, 4);
        // Idling the main looper delivers the command. Entry 4 then leaves the kept list, and the
        // shadow's active set drops from four to three.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("first;", titles());
        assertEquals(3, service.getActiveNotifications().length);
    }

    @Test
    public void accessSettingsShowTheGuideOverThem() {
        Activity settings = Robolectric.setupActivity(Activity.class);
        NotificationUtils.openNotificationAccessSettings(settings);
        // The guide starts after a delay, so the main looper is advanced 500 ms before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Popped newest first.
        Intent tip = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(new ComponentName(app, AccessTipActivity.class), tip.getComponent());
        // Masking ignores any other flags; the guide only has to carry FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, tip.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        AccessTipActivity guide = Robolectric.buildActivity(AccessTipActivity.class, tip).setup().get();
        ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(guide.isFinishing());
    }
}
