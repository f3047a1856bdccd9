package com.zennovan.locker.service;

import android.service.notification.NotificationListenerService;

/**
 * Keeps the lock screen's notification list fresh.
 */
public class LockerNoticeService extends NotificationListenerService {
}
