/*
 * Static helpers that the tests import. app and session give access to the Robolectric application
 * and its settings. Several helpers change the host through shadows, and the rest feed input to
 * views or wait for the backend. nextStarted, startedServices and stoppedServices consume what
 * they return, so each call sees only what happened since the previous one.
 */
package com.elsazo.antitheftsecurityalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.elsazo.antitheftsecurityalarm.Helper.DataHelper;
import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.materiallockview.MaterialLockView;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: the host's part (permissions, cameras, media, the backend) and touch input. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SessionManager session() {
        return new SessionManager(app());
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** A saved lock, as ReTypePatternActivity leaves it: type 0 pattern, 1 PIN. */
    static void setLock(int type, String code) {
        SessionManager session = session();
        session.setPatternType();
        session.insertPatternType(type);
        session.setPatternPin(code);
    }

    static void idle() {
        // Runs only the tasks that are already due; unlike idleFor, it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        // Returns and removes the oldest started activity intent, or null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The classes of the services started since the last call. */
    static List<String> startedServices() {
        List<String> services = new ArrayList<String>();
        // Drains the shadow's queue. An intent without a component is recorded as the text null
        // through String.valueOf.
        for (Intent service; (service = shadowOf(app()).getNextStartedService()) != null; ) {
            services.add(String.valueOf(service.getComponent() == null ? null : service.getComponent().getClassName()));
        }
        return services;
    }

    /** The classes of the services stopped since the last call. */
    static List<String> stoppedServices() {
        List<String> services = new ArrayList<String>();
        for (Intent service; (service = shadowOf(app()).getNextStoppedService()) != null; ) {
            services.add(String.valueOf(service.getComponent() == null ? null : service.getComponent().getClassName()));
        }
        return services;
    }

    /** Drags across the cells, numbered 1-9 row by row, and lifts the finger. */
    static void drawPattern(MaterialLockView view, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Example for cell 8: (8 - 1) % 3 = 1 and (8 - 1) / 3 = 2. The touch therefore lands
            // at 1.5/3 of the width and 2.5/3 of the height, the centre of the middle cell in the
            // bottom row.
            float x = ((cells[i] - 1) % 3 + 0.5f) * view.getWidth() / 3;
            float y = ((cells[i] - 1) / 3 + 0.5f) * view.getHeight() / 3;
            // All events share one timestamp. The first cell presses down, later cells move, and
            // the last cell also lifts.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Presses the PIN pad's keys. */
    static void enterPin(View pinLockView, String pin) {
        for (char digit : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<View>();
            // The first view whose text equals the digit is clicked. If none matches, keys.get(0)
            // throws IndexOutOfBoundsException.
            pinLockView.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            ((Button) keys.get(0)).performClick();
        }
    }

    /** The phone's media decoder: the five tones become playable. */
    static void addTones() {
        for (int tone : new int[]{R.raw.air_horn, R.raw.car_alarm, R.raw.fire_engine, R.raw.horror_effects, R.raw.nuclear_siren}) {
            // MediaInfo(500, 0) gives each tone a duration of 500 ms and no preparation delay. The
            // android.resource URI must match what the app passes to the player for the entry to
            // apply.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + tone),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /** A phone with a back and a front camera. */
    static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 0 is the back camera and id 1 is the front one; AlarmTest relies on these ids.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Starts the backend stand-in on DataHelper's port, answering this versionCode. */
    static HttpServer startBackend(File folder, int versionCode) throws Exception {
        Path settings = folder.toPath().resolve("backend.properties");
        // The port comes from DataHelper.BASE_URL so that the app's requests reach this server.
        // versionCode sets the version the server reports.
        Files.write(settings, ("port=" + Uri.parse(DataHelper.BASE_URL).getPort() + "\noutbox=outbox\napp_name=Anti Theft Alarm\n"
                + "versionCode=" + versionCode + "\nversionName=1.0\nupdated_date=2026-12-16\n").getBytes(StandardCharsets.UTF_8));
        // The caller owns the returned server and must stop it.
        return BackendServer.start(settings);
    }

    /** Runs the main looper until the backend's outbox holds a mail (Volley answers on it). */
    static List<String> awaitMails(File folder) throws Exception {
        File outbox = new File(folder, "outbox");
        List<String> mails = new ArrayList<String>();
        // Runs up to 200 rounds of idle plus a 50 ms sleep, about 10 seconds in total, and an
        // empty result means no mail arrived in that time. All files present in the first
        // non-empty round are read.
        for (int i = 0; i < 200 && mails.isEmpty(); i++) {
            idle();
            File[] files = outbox.listFiles();
            if (files != null) {
                for (File file : files) {
                    mails.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
            }
            Thread.sleep(50);
        }
        return mails;
    }
}
