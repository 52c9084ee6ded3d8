/*
 * On every start command, schedules one non-repeating wakeup alarm 300,000 ms of elapsed time
 * ahead, with a PendingIntent that broadcasts to AlarmReceiver. The service keeps no state,
 * refuses binding and returns the default start mode.
 */
package com.belvitec.innotechgamesdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.belvitec.innotechgamesdk.receiver.AlarmReceiver;

/**
 * 心跳服务：每次启动时用AlarmManager定时发出下一次AlarmReceiver广播，
 * AlarmReceiver收到后发送心跳并再次启动本服务。
 */
public class AlarmService extends Service {

    /**
     * 5 × 60 × 1000 = 300000 milliseconds.
     */
    public static final int HEART_INTERVAL = 5 * 60 * 1000;//心跳间隔，5分钟

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes,
        // matching the ELAPSED_REALTIME_WAKEUP type below.
        long triggerAtTime = SystemClock.elapsedRealtime() + HEART_INTERVAL;
        Intent i = new Intent(this, AlarmReceiver.class);
        // The request code and intent are the same every time, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and the new set() replaces an earlier pending alarm without adding a
        // second one.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        return super.onStartCommand(intent, flags, startId);
    }
}
