/*
 * Keeps one PowerConnectionReceiver registered for ACTION_POWER_DISCONNECTED for exactly as long
 * as the service instance lives. onCreate registers it and onDestroy unregisters the same
 * instance. Starting the service adds nothing more, and binding is refused.
 */
package com.elsazo.antitheftsecurityalarm.serviceclass;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elsazo.antitheftsecurityalarm.broadcastMode.PowerConnectionReceiver;

/**
 * Charger mode: while this service runs, a PowerConnectionReceiver listens for the charger being
 * unplugged and raises the alarm screen.
 */
public class PowerSensorService extends Service {

    PowerConnectionReceiver powerConnectionReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The field keeps the instance so that onDestroy can unregister the very receiver
        // registered here.
        powerConnectionReceiver = new PowerConnectionReceiver();
        registerReceiver(powerConnectionReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(powerConnectionReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
