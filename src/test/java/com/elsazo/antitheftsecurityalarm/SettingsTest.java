/*
 * Checks SettingActivity against the SessionManager. List rows open a dialog whose tapped position
 * is stored, and check boxes toggle stored booleans. Reopening the activity must show what was
 * saved. The alarm tone is previewed with a MediaPlayer and committed only on OK, flash needs a
 * camera flash, the prevent-app box goes through device admin, and the change-password row routes
 * by whether a lock exists.
 */
package com.elsazo.antitheftsecurityalarm;

import static com.elsazo.antitheftsecurityalarm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elsazo.antitheftsecurityalarm.broadcastMode.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Plain toggles that each store one boolean. chkPreventApp is left out because clicking it
     * starts the device admin request.
     */
    private static final int[] CHECKS = {R.id.chkVibrateDevice, R.id.chkFlashLight, R.id.chkBlinkingLight, R.id.chkNotifiyWhenChargerConnected};

    /**
     * Builds a new activity on each call, so reading its views shows what was stored rather than
     * what the last screen held.
     */
    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Opens the row's dialog and taps the item. */
    private static AlertDialog choose(Activity activity, int row, int position) {
        // The item is tapped with a null view and the position as its id; the dialog's list
        // listener acts on the position.
        activity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        return dialog;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    /**
     * The activity checks FEATURE_CAMERA_FLASH when the flash box is ticked.
     */
    private static void flash(boolean present) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, present);
    }

    @Test
    public void settingsAreSavedAndShownAgain() {
        flash(true);
        SettingActivity activity = settings();
        // Positions count from 0: grace 2 shows "10 Seconds", sensor 2 shows "Low", and photo
        // capture 3 shows "After fourth attempt".
        choose(activity, R.id.linearGraceTime, 2);
        choose(activity, R.id.linearSensor, 2);
        choose(activity, R.id.linearPhotoCapture, 3);
        // One click from the defaults leaves every box unchecked on reopening. A second click then
        // stores true for all four.
        for (int id : CHECKS) {
            activity.findViewById(id).performClick();
        }
        assertEquals(2, session().getGracePos());
        assertEquals(2, session().getSensorTypePos());
        assertEquals(3, session().getPhotoCaptureAttemptPos());

        activity = settings();
        assertEquals("10 Seconds", text(activity, R.id.txtGraceTime));
        assertEquals("Low", text(activity, R.id.txtSensor));
        assertEquals("After fourth attempt", text(activity, R.id.txtPhotoCaptureAttemp));
        for (int id : CHECKS) {
            assertFalse(checked(activity, id));
            activity.findViewById(id).performClick();
        }
        assertTrue(session().getIsVibrationMode() && session().getIsFlashLight()
                && session().getIsBlinkingLight() && session().getIsNotifyChagerConnected());
    }

    @Test
    public void flashIsSavedOnOnlyWithACameraFlash() {
        flash(false);
        SettingActivity activity = settings();
        // Without a flash, the second click leaves the box ticked on screen, but false is kept in
        // the session and shown on reopening.
        activity.findViewById(R.id.chkFlashLight).performClick();
        activity.findViewById(R.id.chkFlashLight).performClick();
        assertTrue(checked(activity, R.id.chkFlashLight));
        assertFalse(session().getIsFlashLight());
        assertFalse(checked(settings(), R.id.chkFlashLight));
    }

    @Test
    public void alarmToneIsPreviewedAndSavedOnlyOnOk() {
        addTones();
        SettingActivity activity = settings();
        AlertDialog dialog = choose(activity, R.id.linearAlarmTone, 2);
        // Tapping an item starts a preview in the activity's mediaPlayer field but stores nothing
        // yet, so the saved position stays 0.
        MediaPlayer preview = activity.mediaPlayer;
        assertTrue(preview.isPlaying());
        assertEquals(0, session().getAlarmTonePos());

        // OK stores position 2, which shows as "Fire engine". It also releases the preview, to
        // state END, and clears the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, session().getAlarmTonePos());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        assertNull(activity.mediaPlayer);
        assertEquals("Fire engine", text(settings(), R.id.txtAlarmTone));

        dialog = choose(activity, R.id.linearAlarmTone, 4);
        preview = activity.mediaPlayer;
        // Cancel keeps the earlier choice and also releases the preview.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, session().getAlarmTonePos());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());

        // OK with no item tapped keeps the stored position instead of resetting it.
        activity.findViewById(R.id.linearAlarmTone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, session().getAlarmTonePos());
    }

    @Test
    public void preventAppAsksForDeviceAdminAndRemovesIt() {
        SettingActivity activity = settings();
        ComponentName admin = new ComponentName(app(), AdminReceiver.class);
        // With no active admin, ticking asks for device admin for AdminReceiver and stores true
        // before any answer comes back.
        activity.findViewById(R.id.chkPreventApp).performClick();
        Intent ask = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue(session().getIsPreventApp());

        // A cancelled admin request unticks the box and stores false.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(checked(activity, R.id.chkPreventApp));
        assertFalse(session().getIsPreventApp());

        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With the admin already active, ticking starts no request, and unticking removes the
        // admin and stores false.
        shadowOf(dpm).setActiveAdmin(admin);
        activity.findViewById(R.id.chkPreventApp).performClick();
        assertNull(nextStarted());
        activity.findViewById(R.id.chkPreventApp).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(session().getIsPreventApp());
    }

    @Test
    public void changePasswordRowNeedsALock() {
        // With no lock stored the row opens SetLockActivity; once a lock is set it opens
        // ChangePasswordActivity.
        settings().findViewById(R.id.linearChangePassword).performClick();
        assertEquals(SetLockActivity.class.getName(), nextStarted().getComponent().getClassName());

        setLock(1, "1234");
        settings().findViewById(R.id.linearChangePassword).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
