/*
 * A notification listener that keeps NotificationUtils' list of active notifications current. It
 * also posts a "RefreshNotifications" EventBus message whenever it connects or a notification is
 * posted or removed. It takes cancel commands through a broadcast receiver that is registered in
 * onCreate and unregistered in onDestroy, and it refreshes after each command.
 */
package com.zennovan.locker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.zennovan.locker.Utils.NotificationUtils;
import com.zennovan.locker.applock.model.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the lock screen's notification list fresh, and obeys NotificationUtils' NLSCONTROL
 * commands.
 */
public class LockerNoticeService extends NotificationListenerService {

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other command, or none, only refreshes.
            String command = intent.getStringExtra("command");
            if ("cancel_all".equals(command)) {
                cancelAllNotifications();
            } else if ("cancel_specified".equals(command)) {
                // Cancelling by package, tag and id does nothing from Lollipop on: cancel by key.
                String pkg = intent.getStringExtra("pkg");
                // The tag may be null on either side, hence TextUtils.equals; a missing id extra
                // counts as 0.
                String tag = intent.getStringExtra("tag");
                int id = intent.getIntExtra("id", 0);
                for (StatusBarNotification sbn : getActiveNotifications()) {
                    if (sbn.getPackageName().equals(pkg) && TextUtils.equals(sbn.getTag(), tag) && sbn.getId() == id) {
                        // Every active notification that matches all three values is cancelled.
                        cancelNotification(sbn.getKey());
                    }
                }
            }
            refresh();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(commandReceiver, new IntentFilter("com.seven.notificationlistenerdemo.NLSCONTROL"));
    }

    @Override
    public void onListenerConnected() {
        refresh();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        refresh();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        refresh();
    }

    private void refresh() {
        // The shared list is updated before the message is posted, so subscribers that read it see
        // the new state.
        NotificationUtils.refreshActiveNotifications(this);
        EventMessage event = new EventMessage();
        event.name = "RefreshNotifications";
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }
}
