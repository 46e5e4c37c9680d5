/*
 * Reads the sensitivity position once in onCreate to pick the threshold, then listens to the
 * accelerometer until onDestroy unregisters it. Every event is compared with the one before it and
 * then becomes the next baseline. The threshold therefore applies to the jump between two
 * consecutive readings, not to the drift since arming. A changed sensitivity setting only takes
 * effect when a new service instance is created.
 */
package com.elsazo.antitheftsecurityalarm.serviceclass;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.StopAlarmActivity;

/**
 * Motion mode. Watches the accelerometer; the movement of an event is the change from the
 * previous reading, |x - lastX| + |y - lastY| + |z - lastZ| in m/s². The first event only stores
 * the baseline. When the movement is above the threshold of the sensitivity setting, the alarm
 * screen is opened with Type "Sensor", once per run of the service.
 */
public class SensorService extends Service implements SensorEventListener {

    /** Thresholds in m/s², indexed by the sensitivity position: 0 High, 1 Medium, 2 Low. */
    static final float[] THRESHOLDS = {1.5f, 3f, 6f};

    SensorManager sensorManager;
    Sensor accelerometer;
    float threshold;
    float lastX, lastY, lastZ;
    boolean hasBaseline = false;
    boolean alarmStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The saved position must be 0, 1 or 2 to index THRESHOLDS.
        threshold = THRESHOLDS[new SessionManager(this).getSensorTypePos()];
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Example: a baseline of (0, 0, 9.8) and a reading of (1, 0.5, 9.0) give 1 + 0.5 + 0.8 =
        // 2.3. That trips High (1.5) but not Medium (3) or Low (6).
        if (hasBaseline && !alarmStarted) {
            float movement = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
            if (movement > threshold) {
                alarmStarted = true;
                Intent alarm = new Intent(this, StopAlarmActivity.class);
                alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alarm.putExtra("Type", "Sensor");
                startActivity(alarm);
            }
        }
        // The baseline moves on every event, also after the alarm has started, so slow tilting in
        // small steps never adds up to an alarm.
        lastX = x;
        lastY = y;
        lastZ = z;
        hasBaseline = true;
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
