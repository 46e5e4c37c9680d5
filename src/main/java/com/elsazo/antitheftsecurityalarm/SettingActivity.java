/*
 * Settings screen for the alarm. On creation it reads the saved choices from SessionManager into
 * labels and checkboxes, and after that every row or checkbox click goes through the one onClick
 * switch, which writes the new value back to SessionManager at once. Grace time, motion
 * sensitivity and photo capture attempt share one single-choice dialog that picks its target by a
 * number. The alarm tone has its own dialog, which previews sounds through the shared mediaPlayer
 * field and saves only on Ok. The prevent-app option asks for device admin rights, and
 * onActivityResult sets the checkbox to match the user's answer.
 */
package com.elsazo.antitheftsecurityalarm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsazo.antitheftsecurityalarm.Helper.BaseActivity;
import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.app.AppController;
import com.elsazo.antitheftsecurityalarm.broadcastMode.AdminReceiver;
import com.elsazo.antitheftsecurityalarm.materialarcmenu.ArcMenu;
import com.elsazo.antitheftsecurityalarm.materialarcmenu.StateChangeListener;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    TextView txtGraceTime, txtAlarmTone, txtPassword, txtSensor, txtPhotoCaptureAttemp;
    LinearLayout linearGraceTime, linearAlarmTone, linearPhotoCapture,
            linearChangePassword, linearSensor;
    CheckBox chkPreventApp, chkNotifyWhenChargerConnected, chkVibrateDevice,
            chkFlashLight, chkBlinkingLight;
    SessionManager sessionManager;

    /**
     * Each array index is the position kept in SessionManager, so reordering or shortening an
     * array changes what a saved position means and can leave a stored index out of range.
     */
    final CharSequence[] grace_time = {"0 Seconds", "5 Seconds", "10 Seconds", "15 Seconds"};
    /**
     * Kept in the same order as alarm_tone_id, so index 3 shows "Scary sound" and plays
     * R.raw.horror_effects.
     */
    final CharSequence[] alarm_tone = {"Air horn", "Car alarm", "Fire engine", "Scary sound", "Nuclear siren"};
    final CharSequence[] sensor_type = {"High", "Medium", "Low"};
    final CharSequence[] photo_capture_attempt = {"After first attempt",
            "After second attempt", "After third attempt",
            "After fourth attempt", "After fifth attempt"};

    /**
     * Current selections start at 0, are replaced by the stored values in onCreate, and are then
     * updated by each dialog choice.
     */
    int posGraceTime = 0, posAlarmTone = 0, posMotionSensor = 0,
            posPhotoCaptureattempt = 0;

    /**
     * These defaults stay in effect only for flags the try block in onCreate did not reach before
     * an exception.
     */
    boolean isPreventApp = false, isNotifyintWhenChargerConn = true,
            isVibrationMode = true, isFlashLightOn = true,
            isBlinkingLightOn = true;

    /**
     * The tone being previewed, or null when nothing plays; it is assigned only in playAlarm and
     * playStop.
     */
    MediaPlayer mediaPlayer;

    /**
     * mgr and cn are set in onCreate and used by lockMeNowEnabled and lockMeNowDisabled; cn names
     * AdminReceiver as the admin component.
     */
    private DevicePolicyManager mgr = null;
    private ComponentName cn = null;
    ArcMenu arcMenu;
    /**
     * Sound resources matched to alarm_tone by index; playAlarm reads from here, so an index must
     * be 0 to 4.
     */
    int alarm_tone_id[] = new int[]{R.raw.air_horn, R.raw.car_alarm,
            R.raw.fire_engine, R.raw.horror_effects, R.raw.nuclear_siren};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setUpActionBar(R.mipmap.icon_back, getResources().getString(R.string.title_activity_setting));
        AppController.getInstance().trackScreenView("Setting Screen");

        sessionManager = new SessionManager(SettingActivity.this);

        // These must be set before any click, because the prevent-app checkbox handler calls
        // methods on both.
        cn = new ComponentName(this, AdminReceiver.class);
        mgr = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        txtGraceTime = (TextView) findViewById(R.id.txtGraceTime);
        txtAlarmTone = (TextView) findViewById(R.id.txtAlarmTone);
        txtPassword = (TextView) findViewById(R.id.txtPassword);
        txtSensor = (TextView) findViewById(R.id.txtSensor);
        txtPhotoCaptureAttemp = (TextView) findViewById(R.id.txtPhotoCaptureAttemp);

        linearGraceTime = (LinearLayout) findViewById(R.id.linearGraceTime);
        linearAlarmTone = (LinearLayout) findViewById(R.id.linearAlarmTone);
        linearChangePassword = (LinearLayout) findViewById(R.id.linearChangePassword);
        linearSensor = (LinearLayout) findViewById(R.id.linearSensor);
        linearPhotoCapture = (LinearLayout) findViewById(R.id.linearPhotoCapture);

        chkPreventApp = (CheckBox) findViewById(R.id.chkPreventApp);
        chkNotifyWhenChargerConnected = (CheckBox) findViewById(R.id.chkNotifiyWhenChargerConnected);
        chkVibrateDevice = (CheckBox) findViewById(R.id.chkVibrateDevice);
        chkFlashLight = (CheckBox) findViewById(R.id.chkFlashLight);
        chkBlinkingLight = (CheckBox) findViewById(R.id.chkBlinkingLight);

        // The activity itself is the listener for all five rows and all five checkboxes, and
        // onClick tells them apart by view id.
        linearGraceTime.setOnClickListener(this);
        linearAlarmTone.setOnClickListener(this);
        linearChangePassword.setOnClickListener(this);
        linearSensor.setOnClickListener(this);
        linearPhotoCapture.setOnClickListener(this);

        chkPreventApp.setOnClickListener(this);
        chkNotifyWhenChargerConnected.setOnClickListener(this);
        chkVibrateDevice.setOnClickListener(this);
        chkFlashLight.setOnClickListener(this);
        chkBlinkingLight.setOnClickListener(this);

        // Stored positions index straight into the label arrays. If a position is out of range,
        // the catch swallows the exception, and the remaining labels and checkboxes keep their
        // layout state.
        try {
            posGraceTime = sessionManager.getGracePos();
            posAlarmTone = sessionManager.getAlarmTonePos();
            posMotionSensor = sessionManager.getSensorTypePos();
            posPhotoCaptureattempt = sessionManager.getPhotoCaptureAttemptPos();

            isPreventApp = sessionManager.getIsPreventApp();
            isNotifyintWhenChargerConn = sessionManager.getIsNotifyChagerConnected();
            isVibrationMode = sessionManager.getIsVibrationMode();
            isFlashLightOn = sessionManager.getIsFlashLight();
            isBlinkingLightOn = sessionManager.getIsBlinkingLight();

            txtGraceTime.setText("" + grace_time[posGraceTime]);
            txtAlarmTone.setText("" + alarm_tone[posAlarmTone]);
            txtSensor.setText("" + sensor_type[posMotionSensor]);
            txtPhotoCaptureAttemp
                    .setText("" + photo_capture_attempt[posPhotoCaptureattempt]);

            chkPreventApp.setChecked(isPreventApp);
            chkNotifyWhenChargerConnected.setChecked(isNotifyintWhenChargerConn);
            chkVibrateDevice.setChecked(isVibrationMode);
            chkFlashLight.setChecked(isFlashLightOn);
            chkBlinkingLight.setChecked(isBlinkingLightOn);

            // These locals only feed the log lines below and change no state.
            int graceTime = posGraceTime;
            int alarmTone = posAlarmTone;
            int motion = posMotionSensor;
            int captureattempt = posPhotoCaptureattempt;
            boolean isPrevent = chkPreventApp.isChecked();
            boolean isNotify = chkNotifyWhenChargerConnected.isChecked();
            boolean isVibrate = chkVibrateDevice.isChecked();
            boolean isFlashOn = chkFlashLight.isChecked();
            boolean isBlinkingOn = chkBlinkingLight.isChecked();

            Log.e("graceTime",""+graceTime);
            Log.e("alarmTone",""+alarmTone);
            Log.e("motion",""+motion);
            Log.e("captureattempt",""+captureattempt);
            Log.e("isPrevent",""+isPrevent);
            Log.e("isNotify",""+isNotify);
            Log.e("isVibrate",""+isVibrate);
            Log.e("isFlashOn",""+isFlashOn);
            Log.e("isBlinkingOn",""+isBlinkingOn);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The arc menu's open and close callbacks do nothing, so only the three buttons wired
        // below react.
        arcMenu = (ArcMenu) findViewById(R.id.arcMenu);
        arcMenu.setRadius(getResources().getDimension(R.dimen.default_radius));
        arcMenu.setStateChangeListener(new StateChangeListener() {
            @Override
            public void onMenuOpened() {

            }

            @Override
            public void onMenuClosed() {

            }
        });

        findViewById(R.id.fabHomeButton).setOnClickListener(homeSubMenuClickListener);
        findViewById(R.id.fabShareButton).setOnClickListener(shareSubMenuClickListener);
        findViewById(R.id.fabRateButton).setOnClickListener(rateSubMenuClickListener);

    }

    /**
     * With CLEAR_TOP, an existing MainActivity in the task is brought forward and the activities
     * above it, this one included, are removed.
     */
    private View.OnClickListener homeSubMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(),
                    MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    };
    /**
     * Shares a plain-text message through the system chooser. Any exception is caught and only
     * printed, so a failure leaves the screen unchanged.
     */
    private View.OnClickListener shareSubMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "I have protected my phone with this awesome anti theft alarm app, Did you?" + "\n" + "#AntiTheftSecurityMobileAlarm" + " \n http://download.example/app");

                startActivity(Intent.createChooser(intent, "Share link!"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Rating is delegated to the inherited openAppRating with this activity as context.
     */
    private View.OnClickListener rateSubMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openAppRating(SettingActivity.this);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().trackScreenView("Setting Screen");
    }


    @Override
    public void onBackPressed() {
        // The interstitial is requested after the default back handling has started finishing this
        // screen.
        super.onBackPressed();
        showInterstitial();
    }

    @Override
    public void onClick(View v) {
        // For checkboxes this runs after the toggle, so isChecked() already returns the new state
        // that gets stored.
        switch (v.getId()) {
            case R.id.linearGraceTime:
                alrtDialog(1, "Grace time before alarm",
                        posGraceTime, grace_time);
                break;

            case R.id.linearAlarmTone:
                // The tone row uses its own dialog, which saves only on Ok.
                playTone();
                break;

            case R.id.linearChangePassword:
                // When getSetPatternType() is true the password-change screen opens; otherwise
                // setLock starts the lock setup. Both paths finish this activity.
                if (sessionManager
                        .getSetPatternType()) {
                    Intent intent = new Intent(
                            getApplicationContext(),
                            ChangePasswordActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    setLock();
                }
                break;

            case R.id.linearSensor:
                alrtDialog(3, "Change motion sensitivity",
                        posMotionSensor, sensor_type);
                break;

            case R.id.linearPhotoCapture:
                alrtDialog(4, "Set photo capture attempt",
                        posPhotoCaptureattempt, photo_capture_attempt);
                break;

            case R.id.chkPreventApp:

                // The flag is saved at once. If lockMeNowEnabled has to ask for admin rights,
                // onActivityResult later overwrites it with the user's answer.
                if (chkPreventApp.isChecked()) {
                    lockMeNowEnabled();
                    sessionManager.setIsPreventApp(true);
                } else {
                    lockMeNowDisabled();
                    sessionManager.setIsPreventApp(false);
                }
                break;

            case R.id.chkNotifiyWhenChargerConnected:
                if (chkNotifyWhenChargerConnected.isChecked()) {
                    sessionManager.setIsNotifyWhenChargerConn(true);
                } else {
                    sessionManager.setIsNotifyWhenChargerConn(false);
                }

                break;

            case R.id.chkVibrateDevice:
                if (chkVibrateDevice.isChecked()) {
                    sessionManager.setIsVibrationMode(true);
                } else {
                    sessionManager.setIsVibrationMode(false);
                }

                break;

            case R.id.chkFlashLight:
                // On a device without a camera flash, false is stored whatever the checkbox shows;
                // the checkbox is not unchecked here.
                if (getApplicationContext().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                    if (chkFlashLight.isChecked()) {
                        sessionManager.setIsFlashLightOn(true);
                    } else {
                        sessionManager.setIsFlashLightOn(false);
                    }
                } else {
                    sessionManager.setIsFlashLightOn(false);
                }
                break;

            case R.id.chkBlinkingLight:
                if (chkBlinkingLight.isChecked()) {
                    sessionManager.setIsBlinkingLightOn(true);
                } else {
                    sessionManager.setIsBlinkingLightOn(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the lock setup with CLEAR_TOP and closes this screen, so Back does not return here.
     */
    public void setLock() {
        Intent intent = new Intent(getApplicationContext(),
                SetLockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * whichBtn picks the target: 1 grace time, 2 alarm tone, 3 motion sensitivity, 4 photo capture
     * attempt. Each tap applies and saves immediately, so Ok and Cancel both only close the dialog
     * and Cancel undoes nothing. Example: whichBtn 3 and tapping the first item set
     * posMotionSensor to 0, show "High" and store 0.
     */
    public void alrtDialog(final int whichBtn, String title, int selectedPos,
                           final CharSequence[] grace_time) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);

        builder.setSingleChoiceItems(grace_time, selectedPos,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (whichBtn == 1) {
                            posGraceTime = which;
                            // Here grace_time is the parameter, the list this dialog shows, which
                            // for whichBtn 1 is the grace time array.
                            txtGraceTime.setText("" + grace_time[posGraceTime]);
                            sessionManager.setPosGraceTime(posGraceTime);
                        } else if (whichBtn == 2) {
                            posAlarmTone = which;
                            txtAlarmTone.setText("" + alarm_tone[posAlarmTone]);
                            sessionManager.setPosAlarmTone(posAlarmTone);
                            // The selection is already stored before playback, so a failing
                            // preview still leaves the new tone saved.
                            try {
                                playAlarm(which);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (whichBtn == 3) {
                            posMotionSensor = which;
                            txtSensor.setText(""
                                    + sensor_type[posMotionSensor]);
                            sessionManager.setPosMotionSensor(posMotionSensor);
                        } else if (whichBtn == 4) {
                            Log.e("which_which",String.valueOf(which));
                            posPhotoCaptureattempt = which;
                            txtPhotoCaptureAttemp
                                    .setText(""
                                            + photo_capture_attempt[posPhotoCaptureattempt]);
                            sessionManager.setPosPhotocature(posPhotoCaptureattempt);
                        }
                    }
                });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Taps only change posAlarmTone and start a preview; the choice reaches SessionManager on Ok
     * alone. Example: with 0 stored, tapping the third item plays R.raw.fire_engine, and Cancel
     * then restores 0 from SessionManager and stops the sound.
     */
    public void playTone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Change alarm tone");

        builder.setSingleChoiceItems(alarm_tone, posAlarmTone,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // posAlarmTone is set before playback, so a failed preview still marks
                            // the tapped item as the pending choice.
                            posAlarmTone = which;
                            playAlarm(which);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The label and the stored value change only here, then the preview is stopped and
                // released.
                txtAlarmTone.setText("" + alarm_tone[posAlarmTone]);
                sessionManager.setPosAlarmTone(posAlarmTone);
                playStop();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel stops the preview without saving and goes back to the stored tone.
                posAlarmTone = sessionManager.getAlarmTonePos();
                playStop();
                dialog.dismiss();
            }
        });

        // Back or a tap outside does the same as Cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Without this, dismissing by Back would leave the preview playing and keep an
                // unsaved position in posAlarmTone.
                posAlarmTone = sessionManager.getAlarmTonePos();
                playStop();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * If the admin component is already active, the screen locks now. Otherwise the system admin
     * request opens with request code 1, which onActivityResult handles.
     */
    public void lockMeNowEnabled() {
        if (mgr.isAdminActive(cn)) {
            mgr.lockNow();
        } else {
            Intent intent = new Intent(
                    DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, cn);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getString(R.string.device_admin_explanation));
            startActivityForResult(intent, 1);
        }
    }

    public void lockMeNowDisabled() {
        // Giving up admin rights is attempted only while the component is active.
        if (mgr.isAdminActive(cn)) {
            mgr.removeActiveAdmin(cn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1, the admin request, is handled. A result that is neither OK nor
        // CANCELED leaves the checkbox and the stored flag unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e("resultCode", "RESULT_OK");
                    chkPreventApp.setChecked(true);
                    sessionManager.setIsPreventApp(true);
                }

                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.e("resultCode", "RESULT_CANCELED");
                    chkPreventApp.setChecked(false);
                    sessionManager.setIsPreventApp(false);
                }

                break;
        }
    }

    public void playAlarm(int id) {

        // The previous preview is stopped and released first, so tones never overlap and old
        // players are not leaked. MediaPlayer.create returns null on failure, and start() then
        // throws, which the callers' try blocks catch.
        playStop();
        mediaPlayer = MediaPlayer.create(SettingActivity.this,
                alarm_tone_id[id]);
        mediaPlayer.start();
    }

    public void playStop() {
        // Clearing the field after release makes repeated calls do nothing and lets playAlarm
        // start fresh.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases any preview still playing when the screen goes away, for example if it closes
        // while the tone dialog is open.
        playStop();
        super.onDestroy();
    }


}
