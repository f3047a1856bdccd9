/*
 * Keeps a static snapshot of the notifications shown on the lock screen and wraps helpers for the
 * notification listener and accessibility. refreshActiveNotifications reads the active
 * notifications from a LockerNoticeService. It keeps those whose package is listed in the
 * NOTIFICATION_APPS preference, that have a title and that are not ongoing, and stores them and
 * their count in the shared static fields. The other methods cancel notifications through the
 * service or a broadcast, open the system access settings, check whether this app's listener or
 * accessibility service is enabled, and load a notification's app icon.
 */
package com.zennovan.locker.Utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.zennovan.locker.activity.AccessTipActivity;
import com.zennovan.locker.service.LockerNoticeService;

import java.util.ArrayList;

public class NotificationUtils {

    /**
     * Cleared and refilled in place by each refresh, so a caller holding this reference sees the
     * new contents without reassigning it.
     */
    public static ArrayList<StatusBarNotification> notifications = new ArrayList<>();
    /**
     * Set to the list size only at the end of a successful refresh. If a refresh throws after the
     * clear, the count keeps its old value while the list may be partly filled.
     */
    public static int notificationCount = 0;


    /**
     * Get the active notifications of the selected packages, and store to local array.
     * And update the current notification counts.
     */
    @SuppressLint("NewApi")
    public static void refreshActiveNotifications(LockerNoticeService lockerNoticeService) {
        try {
            ArrayList<String> nosList=new ArrayList<String>();
            String notiString= SharedPrefs.getString(PrefKeys.NOTIFICATION_APPS,"");
            // The preference holds package names joined by ";". For example, "a.b;;c.d" splits
            // into "a.b", "" and "c.d", and the empty entry is skipped. The default "" gives no
            // packages, so nothing passes the filter.
            String[] nosStrings = notiString.split(";");

            for (int i = 0; i < nosStrings.length; i++) {
                if(!nosStrings[i].equals(""))
                    nosList.add(nosStrings[i]);
            }

            StatusBarNotification[] activeNos = lockerNoticeService.getActiveNotifications();
            // If getActiveNotifications throws or returns null, the dereference here reaches the
            // catch before the clear, so the previous snapshot and count stay.
            Log.v("NotificationMonitorUtils", "NotificationMonitorUtils StatusBarNotification:"+activeNos.length);
            notifications.clear();
            int i=0;
            for(i=0;i<activeNos.length;i++)
            {
                /* we don't show ongoing notifications in Locker
                 */
                Bundle extras = activeNos[i].getNotification().extras;
                // A notification is kept only when all three checks hold: its package is selected,
                // its "android.title" extra is a non-null string, and its FLAG_ONGOING_EVENT bit
                // is clear.
                if(nosList.contains(activeNos[i].getPackageName())
                        &&extras.getString("android.title")!=null
                        &&(activeNos[i].getNotification().flags & Notification.FLAG_ONGOING_EVENT) == 0)
                {
                    // Above KITKAT, each match is inserted at the front, which reverses the order
                    // returned by the service; on KITKAT and below, matches are appended in the
                    // original order.
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT)
                        notifications.add(0,activeNos[i]);
                    else
                        notifications.add(activeNos[i]);


                    Log.v("NotificationMonitorUtils", "NotificationMonitorUtils StatusBarNotification:"+activeNos[i].getNotification().flags
                            +"  activeNos:"+ activeNos[i].getPackageName()+"  title:"+extras.getString("android.title"));
                }

            }
            notificationCount = notifications.size();
            Log.v("NotificationMonitorUtils", "NotificationMonitorUtils mCurrentNotificationsCounts"+notificationCount);
        } catch (Exception e) {
            Log.v("NotificationMonitorUtils", "NotificationMonitorUtils Should not be here!!");
            e.printStackTrace();
        }

    }

    /**
     * @param notificationService NotificationListenerService
     * @param pkg                 The package name of the notification.
     * @param tag                 The tag of this notification.
     * @param id                  The ID of this notification.
     */
    @SuppressLint("NewApi")
    public static void cancelNotification(LockerNoticeService notificationService, String pkg, String tag, int id) {
        try {
            // Uses the package, tag and id form of the listener's cancel call. Any exception is
            // printed and swallowed, so the caller gets no signal of failure.
            notificationService.cancelNotification(pkg, tag, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the notification access settings (accessibility settings on older versions)
     * and shows a tip on top of them.
     */

    public static void openNotificationAccessSettings(final android.content.Context con) {
        try {
            // On API 18 and above, opens the notification-listener settings by action string, then
            // shows the access tip 500 ms later. Older versions open the accessibility settings
            // with no tip.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                con.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));

                // new Handler() needs a Looper on the calling thread. Without one it throws after
                // the settings screen has already started, and the catch skips the tip.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccessTipActivity.showTip(con, "notificationAccess");
                    }
                },500);
            }
            else
                con.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns if the notification access of the app is enabled.
     *
     * @return bool Enabled or not
     */
    public static boolean isNotificationAccessEnabled(Context context) {
        boolean enabled;
        final String packageName = context.getPackageName();
        try {
            // The secure setting lists enabled listener components as flattened names joined by
            // ":". Any component whose package matches this app counts, whichever service class it
            // names.
            String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(enabledListeners)) {
                final String[] names = enabledListeners.split(":");
                for (int i = 0; i < names.length; ++i) {
                    final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                    if (cn != null) {
                        if (TextUtils.equals(packageName, cn.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
            // Reached when the setting is empty or when no parseable entry belongs to this
            // package.
            enabled = false;
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
        return enabled;
    }


    /**
     * Broadcasts a fixed action with a "command" extra: 2 sends "cancel_all", and 3 sends
     * "cancel_specified" with pkg, tag and id. Any other command sends the broadcast with no
     * extras at all.
     */
    public static void sendNotificationCommand(final Context context, int command, String pkg, String tag, int id) {
        Intent intent = new Intent();
        intent.setAction("com.seven.notificationlistenerdemo.NLSCONTROL");

        if (command == 2) // cancel all
        {
            intent.putExtra("command", "cancel_all");
        } else if (command == 3) // cancel one notification
        {
            intent.putExtra("command", "cancel_specified");
            intent.putExtra("pkg", pkg);
            intent.putExtra("tag", tag);
            intent.putExtra("id", id);
        }

        context.sendBroadcast(intent);

    }




    @SuppressLint("NewApi")  //Icon
    public static Drawable getNotificationIcon(Context context,PackageManager pm, StatusBarNotification sbn) {
        Drawable icon = null;
        try {
            // Looks up the package through the context's PackageManager but loads the icon with
            // the pm argument. Returns null when the notification's package is not installed.
            icon = context.getPackageManager().getApplicationInfo(
                    sbn.getPackageName(), 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return icon;
    }


    public static boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        // Flattened component name compared, ignoring case, against each entry of the enabled
        // accessibility services setting.
        final String service = "com.zennovan.locker/com.zennovan.locker.service.NitificationAccessibilityService";
        boolean accessibilityFound = false;
        try {
            // If the setting is missing, the value stays 0, the service list is never checked, and
            // the result is false.
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED); // 获取辅助功能是否开启
            Log.v("NotificationMonitorUtils", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("NotificationMonitorUtils", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // Services are scanned only when the global accessibility switch reads exactly 1.
        if (accessibilityEnabled == 1) {
            Log.v("NotificationMonitorUtils", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();

                    Log.v("NotificationMonitorUtils", "-------------- > accessabilityService :: " + accessabilityService);
                    if (accessabilityService.equalsIgnoreCase(service)) {
                        Log.v("NotificationMonitorUtils", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("NotificationMonitorUtils", "***ACCESSIBILIY IS DISABLED***");
        }

        // accessibilityFound is never changed, so reaching this line gives false; true comes only
        // from the early return in the loop.
        return accessibilityFound;

    }


}
