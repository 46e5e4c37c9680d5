/*
 * Drives the background watchers through Robolectric's sensor manager and system broadcasts.
 * Accelerometer and proximity events sent to a created service must open StopAlarmActivity, with a
 * "Type" extra naming the source and FLAG_ACTIVITY_NEW_TASK set. ScreenStatusService must start
 * the watcher named by the session's active function when the screen goes off, and stop it when
 * the screen comes on. The manifest must route BOOT_COMPLETED to BootComplete.
 */
package com.elsazo.antitheftsecurityalarm;

import static com.elsazo.antitheftsecurityalarm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.elsazo.antitheftsecurityalarm.broadcastMode.BootComplete;
import com.elsazo.antitheftsecurityalarm.serviceclass.PowerSensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ProximitySensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ScreenStatusService;
import com.elsazo.antitheftsecurityalarm.serviceclass.SensorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private final SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);

    /**
     * Tests call this before creating the service, so the sensor is on the manager when the
     * service looks for it.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one event with these values to every listener registered on the manager.
     */
    private void sense(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private void assertAlarmOpened(String type) {
        Intent alarm = nextStarted();
        assertEquals(StopAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(type, alarm.getStringExtra("Type"));
        // NEW_TASK is needed because the start comes from a service, which has no activity task of
        // its own.
        assertTrue((alarm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void movingTheArmedPhoneOpensTheAlarmOnce() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class).create();
        // The first reading is the baseline; a change of 1 on x and y then trips the default
        // sensitivity.
        sense(accelerometer, 0f, 0f, 9.8f);
        sense(accelerometer, 1f, 1f, 9.8f);
        assertAlarmOpened("Sensor");
        // A larger movement after the alarm starts nothing more, so one service raises the alarm
        // once.
        sense(accelerometer, 5f, 5f, 9.8f);
        assertNull(nextStarted());

        service.destroy();
        // Destroying the service must unregister it from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(service.get()));
    }

    @Test
    public void lowSensitivityIgnoresWhatHighCatches() {
        // Position 2 is the low setting; SettingsTest shows it as "Low".
        session().setPosMotionSensor(2);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Robolectric.buildService(SensorService.class).create();
        sense(accelerometer, 0f, 0f, 9.8f);
        // A change of 2.5 on each axis passes at low sensitivity, while 6 trips it.
        sense(accelerometer, 2.5f, 2.5f, 9.8f);
        assertNull(nextStarted());
        sense(accelerometer, 6f, 6f, 9.8f);
        assertAlarmOpened("Sensor");
    }

    @Test
    public void takingThePhoneOutOfThePocketOpensTheAlarm() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 5 counts as far and 0 as covered.
        shadowOf(proximity).setMaximumRange(5f);
        Robolectric.buildService(ProximitySensorService.class).create();
        // Far, then covered, then far again: only the covered-to-far step opens the alarm.
        sense(proximity, 5f);
        assertNull(nextStarted());
        sense(proximity, 0f);
        assertNull(nextStarted());
        sense(proximity, 5f);
        assertAlarmOpened("Proximity");
    }

    @Test
    public void screenOffStartsAndScreenOnStopsTheActiveWatcher() {
        // "motion" names SensorService as the watcher to start.
        session().setWhichFunctionIsActivated("motion");
        ServiceController<ScreenStatusService> service = Robolectric.buildService(ScreenStatusService.class).create();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(startedServices().contains(SensorService.class.getName()));
        List<String> stopped = stoppedServices();
        // Screen off also stops PowerSensorService, but never the watcher it has just started.
        assertTrue(stopped.contains(PowerSensorService.class.getName()));
        assertFalse(stopped.contains(SensorService.class.getName()));

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(startedServices().contains(SensorService.class.getName()));
        assertTrue(stoppedServices().contains(SensorService.class.getName()));

        // Once destroyed, the service no longer reacts to screen off, so no service start follows.
        service.destroy();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void bootCompleteIsRegistered() {
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        // BootComplete must be the first receiver the manifest gives for BOOT_COMPLETED.
        assertEquals(BootComplete.class.getName(), receivers.get(0).activityInfo.name);
    }
}
