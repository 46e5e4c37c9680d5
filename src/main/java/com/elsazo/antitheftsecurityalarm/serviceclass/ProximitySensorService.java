/*
 * Registers this service as the proximity listener on create and removes it on destroy, and every
 * reading goes through onSensorChanged. That method keeps two flags for the life of the instance.
 * Neither flag is ever reset, so a second alarm needs a new service instance. START_STICKY lets
 * the system recreate the service after killing it, and the new instance starts with fresh flags.
 */
package com.elsazo.antitheftsecurityalarm.serviceclass;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.elsazo.antitheftsecurityalarm.StopAlarmActivity;

/**
 * Proximity (pocket) mode. A reading below the sensor's maximum range is "near" (in the pocket),
 * any other reading is "far". Going from near to far opens the alarm screen with Type
 * "Proximity", once per run of the service; a far reading without an earlier near does nothing.
 */
public class ProximitySensorService extends Service implements SensorEventListener {

    SensorManager sensorManager;
    Sensor proximitySensor;
    boolean wasNear = false;
    boolean alarmStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example: with a maximum range of 5, a reading of 0 is near and a reading of 5 is far,
        // because 5 < 5 is false.
        boolean near = event.values[0] < proximitySensor.getMaximumRange();
        if (near) {
            wasNear = true;
        } else if (wasNear && !alarmStarted) {
            alarmStarted = true;
            Intent alarm = new Intent(this, StopAlarmActivity.class);
            alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarm.putExtra("Type", "Proximity");
            startActivity(alarm);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
