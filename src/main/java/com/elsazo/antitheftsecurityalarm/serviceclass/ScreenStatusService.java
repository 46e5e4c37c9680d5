/*
 * Registers one ScreenStatusReceiver for both the screen-on and screen-off broadcasts in onCreate,
 * and unregisters that same instance in onDestroy. The receiver therefore hears screen changes
 * only while the service exists. onStartCommand returns START_STICKY, so after the system kills
 * the service it is recreated, and onCreate registers a fresh receiver.
 */
package com.elsazo.antitheftsecurityalarm.serviceclass;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elsazo.antitheftsecurityalarm.broadcastMode.ScreenStatusReceiver;

/**
 * Runs beside every armed mode: while it runs, a ScreenStatusReceiver gets the screen on and off
 * events and starts or stops the watcher of the active mode.
 */
public class ScreenStatusService extends Service {

    ScreenStatusReceiver screenStatusReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusReceiver = new ScreenStatusReceiver();
        registerReceiver(screenStatusReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenStatusReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
