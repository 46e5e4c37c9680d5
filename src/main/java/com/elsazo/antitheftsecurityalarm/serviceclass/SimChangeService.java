/*
 * Keeps a SimChangedReceiver registered for the SIM state change action from onCreate until
 * onDestroy unregisters the same instance. The filter matches the action by the literal string
 * held in SIM_CHANGE_ACTION. START_STICKY makes the system recreate the service after killing it,
 * and the new instance registers a new receiver.
 */
package com.elsazo.antitheftsecurityalarm.serviceclass;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elsazo.antitheftsecurityalarm.broadcastMode.SimChangedReceiver;

/**
 * SIM mode: while this service runs, a SimChangedReceiver gets the SIM state changes and compares
 * the SIM with the saved one.
 */
public class SimChangeService extends Service {

    static final String SIM_CHANGE_ACTION = "android.intent.action.SIM_STATE_CHANGED";

    SimChangedReceiver simChangedReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        simChangedReceiver = new SimChangedReceiver();
        registerReceiver(simChangedReceiver, new IntentFilter(SIM_CHANGE_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(simChangedReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
