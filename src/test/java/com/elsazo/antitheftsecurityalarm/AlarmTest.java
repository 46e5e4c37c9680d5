/*
 * Drives the alarm screen and the charger service under Robolectric, with Camera replaced by
 * ShadowPhotoCamera. phone() prepares permissions, cameras and tones before every test. Most tests
 * open StopAlarmActivity through alarm() and act on its PIN pad or pattern view. They then read
 * the outcome from shadows: started and stopped intents, toasts, the media player, the vibrator
 * and the photo count. The camera shadow's state is static and so shared across tests, which is
 * why phone() resets it.
 */
package com.elsazo.antitheftsecurityalarm;

import static com.elsazo.antitheftsecurityalarm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.elsazo.antitheftsecurityalarm.materiallockview.MaterialLockView;
import com.elsazo.antitheftsecurityalarm.serviceclass.PowerSensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ScreenStatusService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NATIVE graphics lets Bitmap.compress produce real image bytes. The Config line routes every
 * Camera call in these tests through ShadowPhotoCamera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlarmTest.ShadowPhotoCamera.class)
public class AlarmTest {

    /**
     * The camera hardware: a camera opens again only once it is released, and a picture hands
     * the callback real JPEG bytes.
     */
    @Implements(Camera.class)
    public static class ShadowPhotoCamera extends ShadowCamera {
        static int pictures;
        /**
         * Holds the last Camera opened for each id; tests read it to check release state and flash
         * mode.
         */
        static Map<Integer, Camera> cameras = new HashMap<Integer, Camera>();

        @RealObject
        Camera camera;

        @Implementation
        protected static Camera open() {
            return open(0);
        }

        @Implementation
        protected static Camera open(int cameraId) {
            // A second open of an id whose previous camera is still held fails like a busy camera.
            // A test therefore passes only if the code releases, for example, the front camera
            // before it opens the back one.
            Camera held = cameras.get(cameraId);
            if (held != null && !shadowOf(held).isReleased()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            cameras.put(cameraId, ShadowCamera.open(cameraId));
            return cameras.get(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (isReleased()) {
                throw new RuntimeException("takePicture failed");
            }
            if (jpeg != null) {
                pictures++;
                ByteArrayOutputStream photo = new ByteArrayOutputStream();
                // An 8 by 8 bitmap compressed at quality 90 is a small but valid JPEG, so code
                // that saves or encodes the photo gets real data.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
                jpeg.onPictureTaken(photo.toByteArray(), camera);
            }
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void phone() {
        grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS, Manifest.permission.VIBRATE);
        addCameras();
        addTones();
        ShadowPhotoCamera.pictures = 0;
        ShadowPhotoCamera.cameras.clear();
    }

    private ActivityController<StopAlarmActivity> screen;

    private StopAlarmActivity alarm() {
        // Opens the alarm with Type Charging, as the charger receiver does; setup runs create,
        // start and resume. The controller is kept in screen so a test can later pause, stop or
        // destroy the same activity.
        screen = Robolectric.buildActivity(StopAlarmActivity.class, new Intent(app(), StopAlarmActivity.class).putExtra("Type", "Charging"))
                .setup().visible();
        return screen.get();
    }

    private static void flash() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @Test
    public void unpluggingTheArmedChargerOpensTheAlarm() {
        // create() alone runs onCreate, which is what registers the receiver. idle then delivers
        // the broadcast on the main looper.
        ServiceController<PowerSensorService> service = Robolectric.buildService(PowerSensorService.class).create();
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        Intent alarm = nextStarted();
        assertEquals(StopAlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("Charging", alarm.getStringExtra("Type"));
        assertTrue(stoppedServices().contains(ScreenStatusService.class.getName()));

        // After destroy the receiver is unregistered, so the same broadcast starts no activity.
        service.destroy();
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void alarmStartsAfterTheGraceTimeAndStopsOnTheRightPin() {
        setLock(1, "1234");
        // With grace position 1, the player still does not exist after 4 seconds of looper time
        // but is playing after 6. Tone position 2 selects fire_engine.
        session().setPosGraceTime(1);
        session().setPosAlarmTone(2);
        StopAlarmActivity activity = alarm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(activity.mediaPlayer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(activity.mediaPlayer.isLooping());
        assertEquals(R.raw.fire_engine, shadowOf(activity.mediaPlayer).getSourceResId());
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // Under the Vibrator pattern format this waits 0 ms, vibrates for 100 ms and pauses for
        // 1000 ms.
        assertArrayEquals(new long[]{0, 100, 1000}, shadowOf(vibrator).getPattern());

        activity.onBackPressed();
        assertEquals("Please enter security code.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        enterPin(activity.findViewById(R.id.pin_lock_view), "1234");
        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(stoppedServices().contains(PowerSensorService.class.getName()));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The player is kept before destroy so its final state can be read after the activity has
        // released it.
        MediaPlayer player = activity.mediaPlayer;
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void permissionsGrantedOnTheAlarmScreenSetUpTheLock() {
        setLock(1, "1234");
        // CAMERA is denied so that the alarm screen asks for permissions as it opens.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        StopAlarmActivity activity = alarm();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        grant(request.requestedPermissions);
        // The user grants all of them: each result is PERMISSION_GRANTED, 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle();
        enterPin(screen.get().findViewById(R.id.pin_lock_view), "1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void flashLightsTheBackCameraOnceTheFrontOneIsReleased() {
        flash();
        alarm();
        // The front camera, id 1, ends released, and the back camera, id 0, stays held with the
        // torch on.
        assertTrue(shadowOf(ShadowPhotoCamera.cameras.get(1)).isReleased());
        Camera back = ShadowPhotoCamera.cameras.get(0);
        assertFalse(shadowOf(back).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
    }

    @Test
    public void withOneCameraTheFlashLightsAndAWrongPatternTakesThePhoto() {
        // Replaces the two cameras from phone() with a single one. A default CameraInfo has facing
        // 0, which is CAMERA_FACING_BACK.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        flash();
        // The probe opens the only camera to list its flash modes, including torch, then releases
        // it. ShadowPhotoCamera would refuse the activity's own open while the probe still holds
        // it.
        Camera probe = Camera.open(0);
        shadowOf(probe.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH);
        probe.release();
        setLock(0, "123");
        StopAlarmActivity activity = alarm();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ShadowPhotoCamera.cameras.get(0).getParameters().getFlashMode());
        // The saved pattern is 1-2-3, so drawing 7-8-9 is a wrong attempt, and here it takes one
        // photo.
        drawPattern(activity.findViewById(R.id.pattern), 7, 8, 9);
        assertEquals(1, ShadowPhotoCamera.pictures);
    }

    @Test
    public void wrongPinOnTheSetAttemptMailsThePhotoThenSavesScreenshots() throws Exception {
        setLock(1, "1234");
        session().saveSimDetails("1", "Owner", "", "", "owner@mail.example", "", "", "", "", "");
        HttpServer backend = startBackend(folder.getRoot(), 1);
        try {
            StopAlarmActivity activity = alarm();
            enterPin(activity.findViewById(R.id.pin_lock_view), "9999");
            assertEquals(1, ShadowPhotoCamera.pictures);
            List<String> mails = awaitMails(folder.getRoot());
            assertEquals(1, mails.size());
            assertTrue(mails.get(0).contains("\"emailAddressPrimary\":\"owner@mail.example\""));
            assertTrue(mails.get(0).contains("\"withImage\":true"));
            // The regex needs at least 20 characters of base64 text. Its class also admits a
            // backslash and n, so JSON-escaped line breaks may appear inside.
            assertTrue(mails.get(0).matches(".*\"theft_base_64_string\":\"[A-Za-z0-9+/=\\\\n]{20,}\".*"));

            enterPin(activity.findViewById(R.id.pin_lock_view), "9999");
            // The second wrong PIN takes no new photo; it shows the toast instead, and the
            // AntiThefAlarm folder then holds exactly one entry.
            assertEquals(1, ShadowPhotoCamera.pictures);
            assertEquals("Please clear password and re-enter.", ShadowToast.getTextOfLatestToast());
            assertEquals(1, new File(Environment.getExternalStorageDirectory(), "AntiThefAlarm").list().length);
        } finally {
            backend.stop(0);
        }
    }

    @Test
    public void photoIsTakenOnTheAttemptSetInSettingsOnBothLocks() {
        // With photo position 1, the first wrong PIN takes no photo and the second takes one. With
        // position 0, the first wrong pattern takes one, so the count reaches 2.
        session().setPosPhotocature(1);
        setLock(1, "1234");
        StopAlarmActivity activity = alarm();
        enterPin(activity.findViewById(R.id.pin_lock_view), "9999");
        assertEquals(0, ShadowPhotoCamera.pictures);
        enterPin(activity.findViewById(R.id.pin_lock_view), "9999");
        assertEquals(1, ShadowPhotoCamera.pictures);

        // The first activity is paused and stopped, not destroyed, before a second alarm screen
        // opens with the pattern lock.
        screen.pause().stop();
        session().setPosPhotocature(0);
        setLock(0, "123");
        activity = alarm();
        MaterialLockView pattern = activity.findViewById(R.id.pattern);
        drawPattern(pattern, 7, 8, 9);
        assertEquals(2, ShadowPhotoCamera.pictures);
        drawPattern(pattern, 1, 2, 3);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
