/*
 * Runs the full-screen alarm screen that stays up until the owner enters the stored pattern or
 * PIN. onCreate reads the settings from SessionManager and asks for camera, vibrate, location and
 * SMS permissions. Once they are granted it builds the camera preview and the lock view, may turn
 * on the torch, and schedules the siren, screen blinking and vibration after the chosen grace
 * delay. Wrong entries are counted against a stored limit, and reaching it takes a camera picture
 * that is mailed through a JSON POST and saved to storage. A correct entry calls stopAll, which
 * ends the alarm and leaves through an interstitial ad or goToNextLevel. The camera field is
 * shared by all these methods and the lifecycle callbacks, so callers release it before opening
 * another, and the release paths set it back to null.
 */
package com.elsazo.antitheftsecurityalarm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsazo.antitheftsecurityalarm.Helper.CameraPreview;
import com.elsazo.antitheftsecurityalarm.Helper.DataHelper;
import com.elsazo.antitheftsecurityalarm.Helper.PermissionUtil;
import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.app.AppController;
import com.elsazo.antitheftsecurityalarm.materiallockview.MaterialLockView;
import com.elsazo.antitheftsecurityalarm.model.SendMailData;
import com.elsazo.antitheftsecurityalarm.serviceclass.PowerSensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ProximitySensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ScreenStatusService;
import com.elsazo.antitheftsecurityalarm.serviceclass.SensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.SimChangeService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class StopAlarmActivity extends AppCompatActivity {
    /**
     * Log tag used by the permission and PIN code paths.
     */
    public static final String TAG = "PinLockView";
    ByteArrayOutputStream bytearrayoutputstream;
    /**
     * The four permissions requested together. requestForCameraAndLocationAndSendSMS checks this
     * same set one by one before asking for it.
     */
    private static String[] PERMISSIONS_FOR_CAMERA_AND_LOCATION_AND_SMS = {Manifest.permission.CAMERA, Manifest.permission.VIBRATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS};
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_FOR_CAMERA_AND_LOCATION_AND_SMS = 1;
    /**
     * Grace delays in seconds, indexed by the stored grace position. For example, position 2 gives
     * 10, so onCreate posts the alarm runnable with a delay of 10 * 1000 ms.
     */
    int[] times = {0, 5, 10, 15};
    public static ImageView image;
    Button btnStopAlarm;
    boolean isVibrationMode = true;
    boolean isFlashLightOn = true, isScreenBlinkingLightOn = true;
    Vibrator vibrator;
    MediaPlayer mediaPlayer;
    /**
     * Vibrator pattern: wait 0 ms, vibrate 100 ms, then pause 1000 ms. With repeat index -1 the
     * pattern plays once.
     */
    long[] pattern = {0, 100, 1000};
    /**
     * Raw sound resources indexed by alarm_tone_pos in playAlarm, so the stored tone position must
     * stay within 0 to 4.
     */
    int alarm_tone_id[] = {
            R.raw.air_horn, R.raw.car_alarm, R.raw.fire_engine,
            R.raw.horror_effects, R.raw.nuclear_siren
    };
    /**
     * graceTime indexes times. patternType 0 selects the pattern lock and any other value the PIN
     * pad. passwordWrongCounter counts wrong entries from either lock, and passwordAttempted is
     * the count at which a photo is taken.
     */
    int graceTime = 0, patternType = 0, passwordWrongCounter = 0,
            passwordAttempted = 0;
    Camera cam = null;
    /**
     * The one camera handle shared by the preview, torch, photo capture and every release path.
     * Null means no camera is held.
     */
    private Camera camera = null;
    boolean hasFlash, isFromfronFacingCam;
    /**
     * Stored secret that both the PIN listener and the pattern listener compare with the user's
     * input.
     */
    String password = "";
    public String AlarmMode;
    /**
     * Main-thread handler that holds the delayed alarm runnable. stopAll, onStop, onDestroy,
     * goToNextLevel and the ad-close callback all cancel it.
     */
    Handler handler = new Handler();
    Runnable runnable = null;
    /**
     * Set by findBackFacingCamera and findFrontFacingCamera. chooseCamera reads it to decide which
     * way to switch.
     */
    private boolean cameraFront = false;
    /**
     * Set when the delayed runnable fires, which marks that the alarm sound has started.
     */
    boolean isPlayBeforeGraceTime = false;
    FileOutputStream fileoutputstream;
    Bitmap bitmap;
    File file;
    int alarm_tone_pos = 0;
    private LinearLayout cameraPreview;
    LinearLayout layout;
    private CameraPreview mPreview;
    private PinLockView mPinLockView;
    private Camera.Parameters parameter;
    private IndicatorDots mIndicatorDots;
    /**
     * Loaded in onCreate. Closing it leads to goToNextLevel through the listener set there.
     */
    InterstitialAd mInterstitialAd;

    LinearLayout view;

    /**
     * Copies the root view's drawing cache into a bitmap and writes it as a quality-90 JPEG into
     * an AntiThefAlarm folder on external storage. The file name uses a random number from 0 to
     * 9999. The PIN listener calls this for every wrong entry beyond the photo limit, and any
     * failure, including running out of memory, is only printed.
     */
    private void TackScreenShot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            View rootView = view.getRootView();

            // The drawing cache is switched on only around the copy, then switched off again.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            File folder = new File(Environment.getExternalStorageDirectory().toString() + "/AntiThefAlarm");
            folder.mkdirs();

            String img_name = "Image-" + new Random().nextInt(10000) + ".jpg";
            File file = new File(folder, img_name);
            // If a file with the same random name already exists it is deleted, so the new
            // screenshot replaces it.
            if (file.exists())
                file.delete();
            try {

                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }

    /**
     * Every touch on the activity is consumed by returning true. Only the first touch calls
     * startPatternLock, because that method clears the touchevent flag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchevent) {
            startPatternLock();
        }
        return true;
    }

    /**
     * super is not called, so the back button cannot leave the alarm screen. It only shows a hint
     * to enter the code.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(),
                "Please enter security code.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the flag so that later touches do nothing, and stops the blinking background
     * animation that blinkscreen started.
     */
    public void startPatternLock() {
        touchevent = false;
        drawable.stop();
    }

    /**
     * Opens the default camera only when none is held and caches its parameters. An open failure
     * is logged and leaves camera null. The id lookup is used for the log, but it also sets
     * cameraFront to false when a back camera exists.
     */
    private void getBackCamera() {
        if (camera == null) {
            try {
                Log.e("cameraId", "" + findBackFacingCamera());
                camera = Camera.open();
                parameter = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Failed to Open. Error: ", e.getMessage());
            }
        } else {
            Log.e("camera else", "!= null");
        }

    }


    /**
     * Returns the index of the first back-facing camera, or -1 if there is none. For example, with
     * cameras 0 (back) and 1 (front) it returns 0. It also sets cameraFront to false when it finds
     * one, which is what chooseCamera later reads.
     */
    private int findBackFacingCamera() {
        int cameraId = -1;
        // Search for the back facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                cameraFront = false;
                break;
            }
        }
        return cameraId;
    }


    private Camera.PictureCallback mPicture;

    /**
     * Handles only the combined permission request. Any other request code is passed on to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Once granted, the screen is created again so onCreate sets up the preview, lock views
        // and alarm that it skipped without them. A refusal is only logged.
        if (requestCode == REQUEST_FOR_CAMERA_AND_LOCATION_AND_SMS) {
            Log.i(TAG, "Received response for contact permissions request.");
            // Several permissions were requested, so all of them need to be checked.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                Log.i(TAG, "REQUEST_FOR_CAMERA_AND_LOCATION_AND_SMS permissions were  granted.");
                recreate();

            } else {
                Log.i(TAG, "REQUEST_FOR_CAMERA_AND_LOCATION_AND_SMS permissions were NOT granted.");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Same as requestForCameraAndLocationAndSendSMS, so calling it can also open the system
     * permission dialog.
     */
    public boolean checkPermission() {
        return requestForCameraAndLocationAndSendSMS();
    }

    /**
     * On API 23 and later it returns true only when all four permissions are held. Otherwise it
     * starts the request and returns false, and the answer arrives later in
     * onRequestPermissionsResult. Below API 23, permissions are granted at install time, so it
     * returns true.
     */
    public boolean requestForCameraAndLocationAndSendSMS() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        boolean hasPermissions = false;
        Log.i(TAG, "currentAPIVersion" + currentAPIVersion);
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {

            String permission1 = Manifest.permission.ACCESS_FINE_LOCATION;
            String permission2 = Manifest.permission.CAMERA;
            String permission3 = Manifest.permission.VIBRATE;
            String permission4 = Manifest.permission.SEND_SMS;

            int haslocation = ActivityCompat.checkSelfPermission(StopAlarmActivity.this, permission1);
            int hascamera = ActivityCompat.checkSelfPermission(StopAlarmActivity.this, permission2);
            int hasvibrate = ActivityCompat.checkSelfPermission(StopAlarmActivity.this, permission3);
            int hassms = ActivityCompat.checkSelfPermission(StopAlarmActivity.this, permission4);


            if ((haslocation == PackageManager.PERMISSION_GRANTED) && (hascamera == PackageManager.PERMISSION_GRANTED) && (hasvibrate == PackageManager.PERMISSION_GRANTED) && (hassms == PackageManager.PERMISSION_GRANTED)) {
                hasPermissions = true;
                Log.i(TAG, "All permissions have already been granted. Displaying contact details.");

            } else {
                Log.i(TAG, "All permissions has NOT been granted. Requesting permissions.");
                requestCameraAndLocationAndSendSMSPermissions();
            }
            return hasPermissions;
        } else {
            Log.i(TAG, "currentAPIVersion <=");
            return true;
        }

    }

    /**
     * Both branches make the same request with the same code. The rationale check only decides
     * which log line is written.
     */
    private void requestCameraAndLocationAndSendSMSPermissions() {
        // Permission has not been granted and must be requested.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(StopAlarmActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(StopAlarmActivity.this, Manifest.permission.SEND_SMS) && !ActivityCompat.shouldShowRequestPermissionRationale(StopAlarmActivity.this, Manifest.permission.VIBRATE) && !ActivityCompat.shouldShowRequestPermissionRationale(StopAlarmActivity.this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(StopAlarmActivity.this, PERMISSIONS_FOR_CAMERA_AND_LOCATION_AND_SMS, REQUEST_FOR_CAMERA_AND_LOCATION_AND_SMS);

        } else {
            // A rationale should be shown; the permissions are requested the same way.
            Log.i(TAG, "Displaying all's permission rationale to provide additional context.");
            ActivityCompat.requestPermissions(StopAlarmActivity.this, PERMISSIONS_FOR_CAMERA_AND_LOCATION_AND_SMS, REQUEST_FOR_CAMERA_AND_LOCATION_AND_SMS);

        }

    }

    /**
     * Mirror of findBackFacingCamera for the front camera. When one is found it sets cameraFront
     * to true and returns its index, otherwise -1.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                cameraFront = true;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Switches to the side opposite cameraFront. Since the find method updates cameraFront,
     * afterwards the flag matches the camera just opened. The caller must release the held camera
     * first, and mPreview must already exist. If the other side has no camera, nothing is opened.
     * In a fresh instance cameraFront is false, so the first call opens the front camera.
     */
    public void chooseCamera() {
        //if the camera preview is the front
        if (cameraFront) {
            int cameraId = findBackFacingCamera();
            if (cameraId >= 0) {
                //open the backFacingCamera
                //set a picture callback
                //refresh the preview
                camera = Camera.open(cameraId);
                mPicture = getPictureCallback();
                mPreview.refreshCamera(camera);
            }
        } else {
            int cameraId = findFrontFacingCamera();
            if (cameraId >= 0) {
                //open the frontFacingCamera
                //set a picture callback
                //refresh the preview

                camera = Camera.open(cameraId);
                mPicture = getPictureCallback();
                mPreview.refreshCamera(camera);
            }
        }
    }

    /**
     * The PIN pad calls onComplete after the fourth digit because onCreate sets the PIN length to
     * 4. A match calls stopAll, and any exception is only printed.
     */
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {

            try {
                if (password.equals(pin)) {
                    Log.d(TAG, "Pin_complete");
                    stopAll();
                } else {
                    // As in the pattern path, the counter rises before the check, so the photo is
                    // taken on exactly the passwordAttempted-th wrong PIN. Every later wrong PIN
                    // saves a screenshot but takes no further photo.
                    passwordWrongCounter++;
                    if (passwordWrongCounter == passwordAttempted) {
                        onFrontClick();
                    }
                    Log.e("passwordWrongCounter", String.valueOf(passwordWrongCounter));
                    Log.e("passwordAttempted", String.valueOf(passwordAttempted));
                    // Worked example with passwordAttempted 3. Wrong PINs 1 and 2 show "try
                    // again". Wrong PIN 3 takes the photo and still shows "try again", since 3 is
                    // not greater than 3. Wrong PIN 4 and later each save a screenshot and ask for
                    // the field to be cleared.
                    if (passwordWrongCounter > passwordAttempted) {

                        TackScreenShot();

                        Toast.makeText(getApplicationContext(), "Please clear password and re-enter.", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong password\nPlease try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEmpty() {
            Log.d(TAG, "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            Log.d(TAG, "Pin changed, new length " + pinLength);
        }
    };

    /**
     * Switches between front and back cameras when there are more than one. The held camera is
     * released first because chooseCamera opens a camera without releasing one.
     */
    View.OnClickListener switchCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // get the number of cameras
            int numberOfCameras = Camera.getNumberOfCameras();
            Log.e("camerasNumber", "" + numberOfCameras);
            //if the phone has a front camera
            if (numberOfCameras > 1) {
                //release the old camera instance
                //switch camera, from front to back and vice versa

                releaseCamera();
                chooseCamera();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Sorry, your phone has only one camera!", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    };

    /**
     * Shared background animation. blinkscreen fills it, BlinkStarter starts it, and
     * startPatternLock stops it.
     */
    private AnimationDrawable drawable = new AnimationDrawable();

    private MaterialLockView materialLockView;

    public String patternPassword = "";

    SessionManager sessionManager = null;
    /**
     * Containers for the two lock kinds. onCreate shows only one of them, chosen by patternType.
     */
    LinearLayout linearPatternLockStop = null, linearPinStop = null;


    /**
     * The starting intent must carry a "Type" extra. It is stored in AlarmMode and compared with
     * "Sensor" in stopAll. If loading a setting fails, the error is printed and the field defaults
     * above stay in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_alarm);

        Bundle bundle = this.getIntent().getExtras();
        this.AlarmMode = bundle.getString("Type");
        Log.e("AlarmMode", "" + this.AlarmMode);

        view = (LinearLayout) findViewById(R.id.mainlayout);

        AppController.getInstance().trackScreenView("Stop Screen");
        try {
            sessionManager = new SessionManager(StopAlarmActivity.this);
            try {
                password = sessionManager.getPatternPin();
                patternType = sessionManager.getPatternType();
                graceTime = sessionManager.getGracePos();
                isVibrationMode = sessionManager.getIsVibrationMode();
                isFlashLightOn = sessionManager.getIsFlashLight();
                isScreenBlinkingLightOn = sessionManager.getIsBlinkingLight();
                alarm_tone_pos = sessionManager.getAlarmTonePos();
                // The stored position is zero-based, so position 0 gives passwordAttempted 1. The
                // PIN and pattern listeners both count wrong entries against this value.
                passwordAttempted = sessionManager.getPhotoCaptureAttemptPos() + 1;
                Log.e("patternType", "" + patternType);
                Log.e("graceTime", "" + graceTime);
                Log.e("isVibrationMode", "" + isVibrationMode);
                Log.e("isFlashLightOn", "" + isFlashLightOn);
                Log.e("isScreenBlinkingLightOn", "" + isScreenBlinkingLightOn);
                Log.e("alarm_tone_pos", "" + alarm_tone_pos);
                Log.e("passwordAttempted", "" + passwordAttempted);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the display on for as long as the alarm screen is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.e(TAG, "currentAPIVersion" + android.os.Build.VERSION.SDK_INT);

            linearPatternLockStop = (LinearLayout) findViewById(R.id.linearPatternLockStop);
            linearPinStop = (LinearLayout) findViewById(R.id.linearPinStop);

            btnStopAlarm = (Button) findViewById(R.id.btnStopAlarm);
            layout = (LinearLayout) findViewById(R.id.mainlayout);

            cameraPreview = (LinearLayout) findViewById(R.id.camera_preview);
            // When permissions are missing, the request is started and all of the setup below is
            // skipped. onRequestPermissionsResult recreates the screen once they are granted.
            boolean camera_permission = checkPermission();
            Log.e("camera_permission", "" + camera_permission);
            if (camera_permission) {
                cameraPreview = (LinearLayout) findViewById(R.id.camera_preview);
                // The preview is built before any camera is opened here. chooseCamera then gives
                // it a camera through refreshCamera.
                mPreview = new CameraPreview(StopAlarmActivity.this, camera);
                cameraPreview.addView(mPreview);

                // With more than one camera, the held camera is released and chooseCamera opens
                // the front camera, since cameraFront starts out false. With only one camera, a
                // toast is shown and no camera is opened at this point.
                int camerasNumber = Camera.getNumberOfCameras();
                Log.e("camerasNumber", "" + camerasNumber);
                //if the phone has a front camera
                if (camerasNumber > 1) {
                    //release the old camera instance
                    //switch camera, from front to back and vice versa

                    releaseCamera();
                    chooseCamera();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Sorry, your phone has only one camera!", Toast.LENGTH_LONG);
                    toast.show();
                }

                mPinLockView = (PinLockView) findViewById(R.id.pin_lock_view);
                mIndicatorDots = (IndicatorDots) findViewById(R.id.indicator_dots);

                mPinLockView.attachIndicatorDots(mIndicatorDots);
                mPinLockView.setPinLockListener(mPinLockListener);

                mPinLockView.setPinLength(4);

                mPinLockView.setTextColor(getResources().getColor(R.color.black));
                // patternType 0 shows the pattern lock. Any other value shows the PIN pad.
                if (patternType == 0) {
                    linearPatternLockStop.setVisibility(View.VISIBLE);
                    linearPinStop.setVisibility(View.GONE);
                } else {
                    linearPatternLockStop.setVisibility(View.GONE);
                    linearPinStop.setVisibility(View.VISIBLE);
                }

                // The torch is used only when the device reports a flash and the setting is on.
                // turnOnFlash replaces the held camera with the default camera in torch mode.
                hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                if (hasFlash) {
                    Log.e("hasFlash", "" + hasFlash);
                    if (isFlashLightOn) {
                        turnOnFlash();
                    }
                } else
                    Log.e("hasFlash", "" + hasFlash);


                // The vibrator is fetched only in vibration mode. The runnable and stopAll use it
                // only under the same flag.
                if (isVibrationMode)
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                // The alarm proper: starts the looping tone, starts the screen blinking if that is
                // enabled, and plays the vibration pattern once if vibration is on.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        isPlayBeforeGraceTime = true;
                        if (isPlayBeforeGraceTime) {
                            playAlarm();
                        }
                        if (isScreenBlinkingLightOn) {
                            blinkscreen();
                        } else
                            Log.e("isScreenBlinkingLightOn", "NO");


                        if (isVibrationMode) {
                            if (vibrator.hasVibrator()) {
                                vibrator.vibrate(pattern, -1);
                            } else {
                                Log.e("hasVibrator", "NO");
                            }
                        }
                    }
                };
                // For example, stored grace position 1 gives a delay of 5 * 1000 = 5000 ms.
                // Position 0 posts the runnable with no delay.
                handler.postDelayed(runnable, times[graceTime] * 1000);


                materialLockView = (MaterialLockView) findViewById(R.id.pattern);
                // A wrong pattern is cleared and shown as wrong, and only the entry that brings
                // the count to exactly passwordAttempted takes a photo. Unlike the PIN path, this
                // path saves no screenshots. A correct pattern calls stopAll.
                materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
                    @Override
                    public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
                        Log.e("CorrectPattern", "pattern detected");
                        if (!simplePattern.equals(password)) {
                            passwordWrongCounter = passwordWrongCounter + 1;
                            materialLockView.clearPattern();
                            materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            if (passwordWrongCounter == passwordAttempted) {
                                materialLockView.clearPattern();
                                onFrontClick();
                            }
                        } else {
                            materialLockView.clearPattern();
                            materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                            stopAll();
                        }
                        super.onPatternDetected(pattern, simplePattern);
                    }
                });

                // The ad is requested while the alarm runs so it can already be loaded when
                // stopAll calls showInterstitial.
                mInterstitialAd = new InterstitialAd(StopAlarmActivity.this);
                mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.e("Add in onAdLoaded", "true");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Do something when an ad request fails.
                        Log.e("Add in Stop", "" + errorCode);
                    }

                    // Leaving happens here once the shown ad is dismissed. The pending alarm is
                    // cancelled again before going on.
                    @Override
                    public void onAdClosed() {
                        handler.removeCallbacks(runnable);
                        goToNextLevel();
                    }
                });

            } else {
                // Checks again, which on API 23 and later issues another permission request if
                // permissions are still missing.
                checkPermission();
            }
        } catch (Exception e) {
            // Any exception during setup ends the alarm through stopAll.
            stopAll();
            e.printStackTrace();
        }

    }

    /**
     * Adds red, blue and white frames of 100 ms each to the shared animation, loops it, and makes
     * it the background of the main layout. The start is posted 100 ms later through BlinkStarter.
     */
    public void blinkscreen() {
        final Handler handler = new Handler();

        drawable.addFrame(new ColorDrawable(0xffff0000), 100);
        drawable.addFrame(new ColorDrawable(0xff0000ff), 100);
        drawable.addFrame(new ColorDrawable(0xffffffff), 100);
        drawable.setOneShot(false);

        layout.setBackgroundDrawable(drawable);

        handler.postDelayed(new BlinkStarter(), 100);
    }


    class BlinkStarter implements Runnable {

        @Override
        public void run() {
            drawable.start();
        }
    }


    /**
     * Plays the tone chosen by alarm_tone_pos on the music stream. It loops until playStop stops
     * it, and onDestroy releases the player.
     */
    public void playAlarm() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer = MediaPlayer.create(StopAlarmActivity.this, alarm_tone_id[alarm_tone_pos]);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Stops the player only while it is playing. The player object is kept so that onDestroy can
     * release it.
     */
    public void playStop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    /**
     * Takes one of two paths. If a camera is held and the device has a flash, it drops that camera
     * and opens the default camera in torch mode. If no camera is held, the block below opens the
     * default camera and picks torch mode if it is supported, or auto mode if the device reports
     * any flash mode. Errors in the first path are printed, and errors in the second are ignored.
     */
    private void turnOnFlash() {
        Log.e("isFlashLightOn", "in turnOnFlash function");
        try {
            if (camera != null) {
                try {
                    if (getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                        if (camera != null) {
                            // The held camera is let go first, and the preview with it, since the
                            // torch needs the back camera and a camera opens only once.
                            mPreview.refreshCamera(null);
                            releaseCamera();
                            camera = Camera.open();
                            parameter = camera.getParameters();
                            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameter);
                            camera.startPreview();

                            // The autofocus result is not used. The callback only lets the request
                            // be made.
                            camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {

                                }
                            });
                        } else
                            Log.e("camera_Else", "camera_Else");
                        return;

                    } else {
                        Toast.makeText(this, "Camera not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", "" + e.getMessage());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            Log.e("cameraNotAvailable ", "is null");
            camera = Camera.open();
            parameter = camera.getParameters();

            // Torch is preferred. Auto is set only when getFlashMode returns non-null, and
            // otherwise the parameters are applied unchanged.
            List<String> flashModes = parameter.getSupportedFlashModes();
            Log.e("flashModes", "" + flashModes.toString());
            Log.e("flashModes", " " + parameter.getFlashMode());
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (parameter.getFlashMode() != null) {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            camera.setParameters(parameter);
            camera.startPreview();
        } catch (Exception e) {
        }
    }


    /**
     * Sets the flash off through the cached parameters, then stops and releases the camera. If no
     * camera is held, the call throws and the exception is only printed.
     */
    private void turnOffFlash() {
        Log.e("isFlashLightOn", "in turnOffFlash function");
        try {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameter);
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        // Cancels the pending start so the alarm does not begin after this screen is destroyed, and
        // releases the alarm's player so its loop does not outlive the screen.
        handler.removeCallbacks(runnable);
        // The camera is also stopped and released so that it is not held after this screen ends.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        } else {
            Log.e("camera_is_not", "=null");
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }


    /**
     * Runs on a correct PIN or pattern and on any setup failure, so AlarmMode must already be set.
     * It cancels the alarm, stops the sound, stops the monitoring services (both branches stop the
     * same five, in a different order), turns off the torch, releases the camera and cancels the
     * vibration. It then decides how to leave.
     */
    public void stopAll() {
        handler.removeCallbacksAndMessages(runnable);
        if (isPlayBeforeGraceTime) {
            playStop();
        } else
            playStop();

        if (AlarmMode.equals("Sensor")) {
            stopService(new Intent(getApplicationContext(), SensorService.class));
            stopService(new Intent(getApplicationContext(), ScreenStatusService.class));
            stopService(new Intent(getApplicationContext(), ProximitySensorService.class));
            stopService(new Intent(getApplicationContext(), SimChangeService.class));
            stopService(new Intent(getApplicationContext(), PowerSensorService.class));
        } else {
            stopService(new Intent(getApplicationContext(), PowerSensorService.class));
            stopService(new Intent(getApplicationContext(), ScreenStatusService.class));
            stopService(new Intent(getApplicationContext(), SensorService.class));
            stopService(new Intent(getApplicationContext(), ProximitySensorService.class));
            stopService(new Intent(getApplicationContext(), SimChangeService.class));
        }
        if (isFlashLightOn) {
            turnOffFlash();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // vibrator is assigned only in vibration mode, so the same flag guards its use here.
        if (isVibrationMode) {
            if (vibrator.hasVibrator())
                vibrator.cancel();
        }
        // An ad is offered only when the network is available and ads are enabled. In every other
        // case the screen goes straight to MainActivity.
        if (DataHelper.isNetworkAvailable(getApplicationContext())) {
            handler.removeCallbacks(runnable);
            if (sessionManager.getIsAdsVisible()) {
                showInterstitial();
            } else {
                goToNextLevel();
            }
        } else {
            goToNextLevel();
        }


    }

    /**
     * When the screen is no longer visible, it cancels the pending alarm start and releases any
     * held camera.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(runnable);
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Takes the intruder photo. It first opens the back camera, detaching the preview and
     * releasing the old camera, and findBackFacingCamera also sets cameraFront to false. With more
     * than one camera it releases again and chooseCamera opens the front one. For example, with
     * back camera 0 and front camera 1, the picture comes from camera 1. A failure to open the
     * back camera is logged and the method goes on.
     */
    public void onFrontClick() {
        try {
            int cameraId = findBackFacingCamera();
            Log.e("cameraId", "" + cameraId);

            if (cameraId >= 0) {
                mPreview.refreshCamera(null);
                releaseCamera();
                camera = Camera.open(cameraId);
            }
            parameter = camera.getParameters();
            isFromfronFacingCam = true;
        } catch (RuntimeException e) {
            Log.e("Failed to Open. Error: ", e.getMessage());
        }
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        Log.e("camerasNumber", "" + numberOfCameras);
        //if the phone has a front camera
        if (numberOfCameras > 1) {
            //release the old camera instance
            //switch camera, from front to back and vice versa

            releaseCamera();
            chooseCamera();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Sorry, your phone has only one camera!", Toast.LENGTH_LONG);
            toast.show();
            // With a single camera, the camera just opened is kept. It gets the mailing callback
            // and is given to the preview before the picture is taken.
            mPicture = getPictureCallback();
            mPreview.refreshCamera(camera);
        }
        //takePicture here
        if (camera != null)
            camera.takePicture(null, null, mPicture);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().trackScreenView("Stop Screen");
        boolean gotPermission = checkPermission();
        // Each resume re-checks and may open the permission dialog again. With permissions
        // granted, getBackCamera opens a camera if none is held.
        if (gotPermission) {
            getBackCamera();
        } else {
            checkPermission();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }


    /**
     * Called by chooseCamera and onFrontClick, so every camera they open delivers its picture
     * through this callback.
     */
    private Camera.PictureCallback getPictureCallback() {
        // Mails the picture, writes the raw JPEG bytes from the camera, then restarts the preview
        // through refreshCamera, since taking a picture stops it. An IOException is dropped.
        Camera.PictureCallback picture = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                // Mailing happens before the file write, so a storage failure does not stop the
                // mail.
                sendMail(BitmapFactory.decodeByteArray(data, 0, data.length));

                //make a new picture file
                File pictureFile = getOutputMediaFile();

                // Without a folder to write into, the callback returns before refreshCamera, and
                // the preview is not restarted.
                if (pictureFile == null) {
                    return;
                }

                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    fos.write(data);
                    fos.close();
                    Log.e("pictureFile", "" + pictureFile.getName());
                } catch (IOException e) {
                }

                //refresh camera to continue preview
                mPreview.refreshCamera(camera);
            }
        };
        return picture;
    }

    /**
     * Files go under an AntiTheftSecurityCamera folder on /sdcard and are named IMG_ followed by
     * the time down to the second. It returns null when the folder cannot be created.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File("/sdcard/", "AntiTheftSecurityCamera");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * True when the package manager reports a camera feature on the device.
     */
    private boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            //this device has a camera
            return true;
        } else {
            //no camera on this device
            return false;
        }
    }

    /**
     * Safe to call when no camera is held. Setting the field to null afterwards lets getBackCamera
     * and the other openers open a new camera.
     */
    private void releaseCamera() {
        // stop and release camera
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        } else {
            Log.e("camera_is_not", "=null");
        }

    }

    /**
     * True until the first touch reaches onTouchEvent.
     */
    private boolean touchevent = true;

    /**
     * The common exit. It cancels the alarm start, turns off the flash and releases any held
     * camera, then starts MainActivity with CLEAR_TOP so the activities above it in the task are
     * removed, and finishes this screen.
     */
    public void goToNextLevel() {
        handler.removeCallbacks(runnable);
        if (camera != null) {
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameter);
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the ad only if it has finished loading. Otherwise it leaves directly. After a shown
     * ad, onAdClosed handles the exit, and nothing happens when ads are disabled.
     */
    public void showInterstitial() {
        if (sessionManager.getIsAdsVisible()) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                goToNextLevel();
            }
        }
    }

    /**
     * Compresses the photo to a quality-100 JPEG and encodes it in Base64. It puts the image, both
     * stored addresses and a fixed message into SendMailData and serialises that with Gson. The
     * mail is skipped when the primary address is empty, and errors are only logged.
     */
    public void sendMail(Bitmap bitmap) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            String base64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            Log.e("base64", "" + base64);
            String primaryEmailId = sessionManager.getEmailIdPrimary();
            String secondaryEmailId = sessionManager.getEmailIdSecondary();
            if (!primaryEmailId.equals("")) {
                SendMailData sendMailData = new SendMailData();
                sendMailData.setEmailAddressPrimary(primaryEmailId);
                sendMailData.setEmailAddressSecondary(secondaryEmailId);
                sendMailData.setTheft_base_64_string(base64);
                sendMailData.setWithImage(true);
                sendMailData.setMail_content("Your mobile phone is not in your hand");
                Gson gson = new Gson();
                String json = gson.toJson(sendMailData);

                // The Gson output is parsed again into a JSONObject because JsonObjectRequest
                // takes its body in that form.
                JSONObject jsonObject = new JSONObject(json);
                sendMailAndImage(jsonObject);
            }
        } catch (Exception e) {
            try {
                Log.e("SendMail", e.getMessage(), e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // When mail is send with image
    public void sendMailAndImage(JSONObject sendMailObject) {

        // When offline, nothing is sent or queued, and the photo mail is not retried.
        if (DataHelper.isNetworkAvailable(this)) {
            String url = DataHelper.POST_SEND_MAIL;
            // POSTs the JSON to the mail endpoint. The response is only logged and parsed, and
            // failures are logged through VolleyLog.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, sendMailObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("sendMailUsingAPI", response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("sendMailUsingAPI", "Error: " + error.getMessage());
                }
            }) {

                // Sets the JSON content type explicitly on this request.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
        }
    }
}
