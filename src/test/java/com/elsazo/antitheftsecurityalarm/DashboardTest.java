/*
 * Tests MainActivity under Robolectric. Each test builds a fresh activity with dashboard() and
 * sets the lock and charger state it needs through AppTestSupport and shadows. It then clicks a
 * button and checks the saved active mode, the started or stopped services, the next started
 * activity or a toast. Camera and storage are granted before every test, so only the permission
 * test sees a request.
 */
package com.elsazo.antitheftsecurityalarm;

import static com.elsazo.antitheftsecurityalarm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.elsazo.antitheftsecurityalarm.serviceclass.PowerSensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ProximitySensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ScreenStatusService;
import com.elsazo.antitheftsecurityalarm.serviceclass.SensorService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void grantCameraAndStorage() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private MainActivity dashboard() {
        // setup runs create, start and resume, so any request or network call made on launch has
        // already been sent when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void plugCharger(int plugged) {
        // The broadcast is sticky, so this charger state stays as the current battery state for
        // any later registerReceiver on this action. The last call wins.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void launchAsksForCameraThenStorage() {
        // The start button stays visible with both permissions denied. Each launch requests only
        // the first missing permission, CAMERA, and storage is requested once camera is granted.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = dashboard();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnstartcharger).getVisibility());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grant(Manifest.permission.CAMERA);
        activity = dashboard();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void launchOpensTheStoreWhenTheBackendHasAnotherVersion() throws Exception {
        // The backend reports versionCode 2, which this app treats as another version and answers
        // by opening the store.
        HttpServer backend = startBackend(folder.getRoot(), 2);
        try {
            dashboard();
            Intent store = null;
            // Polls for about 10 seconds, idling the main looper each round so the network answer
            // gets handled. If no intent arrives, store stays null and the assertion throws.
            for (int i = 0; i < 200 && store == null; i++) {
                idle();
                store = nextStarted();
                Thread.sleep(50);
            }
            assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
        } finally {
            backend.stop(0);
        }
    }

    @Test
    public void chargerModeArmsWithLockAndAcCharger() {
        setLock(0, "123");
        // AC power and a saved lock are both needed; the next test covers each one missing.
        plugCharger(BatteryManager.BATTERY_PLUGGED_AC);
        MainActivity activity = dashboard();
        activity.findViewById(R.id.btnstartcharger).performClick();

        assertEquals("charger", session().getWhichFunctionIsActivated());
        assertTrue(startedServices().containsAll(Arrays.asList(PowerSensorService.class.getName(), ScreenStatusService.class.getName())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearActivatedChargerDetectionMode).getVisibility());
        // Once charger mode is armed, the motion start button is disabled.
        assertFalse(activity.findViewById(R.id.btnstartsensor).isEnabled());
    }

    @Test
    public void chargerModeRefusesWithoutAcChargerOrLock() {
        setLock(0, "123");
        plugCharger(BatteryManager.BATTERY_PLUGGED_USB);
        dashboard().findViewById(R.id.btnstartcharger).performClick();
        assertEquals("Please Connect your charger...", ShadowToast.getTextOfLatestToast());
        assertFalse(startedServices().contains(PowerSensorService.class.getName()));

        // Clearing the AntiTheftSecurityAlarm preferences removes the saved lock, so with AC power
        // the click opens SetLockActivity instead.
        app().getSharedPreferences("AntiTheftSecurityAlarm", 0).edit().clear().commit();
        plugCharger(BatteryManager.BATTERY_PLUGGED_AC);
        dashboard().findViewById(R.id.btnstartcharger).performClick();
        assertEquals(SetLockActivity.class.getName(), nextStarted().getComponent().getClassName());
        // startedServices was drained above, so this checks only the second click.
        assertFalse(startedServices().contains(PowerSensorService.class.getName()));
    }

    @Test
    public void motionModeArmsOnlyWhenTheCountdownEnds() {
        setLock(0, "123");
        MainActivity activity = dashboard();
        activity.findViewById(R.id.btnstartsensor).performClick();
        // The countdown arms motion mode after more than 4 and at most 6 seconds of looper time,
        // and before that no SensorService has started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(startedServices().contains(SensorService.class.getName()));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("motion", session().getWhichFunctionIsActivated());
        assertTrue(startedServices().contains(SensorService.class.getName()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnstopsensor).getVisibility());
    }

    @Test
    public void proximityModeArmsAfterTheCountdown() {
        setLock(0, "123");
        dashboard().findViewById(R.id.btnProximityDetectionModeStart).performClick();
        // Six seconds covers the whole countdown, as in the motion test.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("proximity", session().getWhichFunctionIsActivated());
        assertTrue(startedServices().contains(ProximitySensorService.class.getName()));
    }

    @Test
    public void stopButtonStopsTheModeAndAsksForTheLock() {
        setLock(0, "123");
        plugCharger(BatteryManager.BATTERY_PLUGGED_AC);
        MainActivity activity = dashboard();
        activity.findViewById(R.id.btnstartcharger).performClick();
        // Stopping needs the lock: the mode's service stops, ChangePasswordActivity opens with
        // isFromToDeActivate 1, and the dashboard finishes.
        activity.findViewById(R.id.btnstopcharger).performClick();

        assertTrue(stoppedServices().contains(PowerSensorService.class.getName()));
        Intent lock = nextStarted();
        assertEquals(ChangePasswordActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(1, lock.getIntExtra("isFromToDeActivate", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void arcMenuOpensSettingsSharesAndRates() {
        MainActivity activity = dashboard();
        ArrayList<View> toggle = new ArrayList<View>();
        // The menu toggle is found by its text, Menu. The same toggle shows the rate button on the
        // first click and hides it on the second.
        activity.findViewById(R.id.arcMenu).findViewsWithText(toggle, "Menu", View.FIND_VIEWS_WITH_TEXT);
        toggle.get(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabRateButton).getVisibility());
        toggle.get(0).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fabRateButton).getVisibility());

        activity.findViewById(R.id.fabSettingButton).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.fabShareButton).performClick();
        // Share goes through a chooser, and the actual share intent is the chooser's EXTRA_INTENT
        // extra.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("anti theft alarm app"));

        activity.findViewById(R.id.fabRateButton).performClick();
        assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
    }
}
