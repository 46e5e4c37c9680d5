/*
 * Runs the alarm dashboard. Four modes (charger, motion, proximity, SIM) are started from buttons
 * routed through one onClick switch, which starts background services through Intents built once
 * in onCreate and stores the active mode name in SessionManager. Starting any mode needs a lock
 * pattern, otherwise SetLockActivity opens. Charger mode also needs AC power, and motion and
 * proximity wait out a five-second countdown dialog before their services start. Stopping charger,
 * motion or proximity stops its services, resets the panels and opens ChangePasswordActivity to
 * deactivate, finishing this activity. onCreate also requests camera and storage permissions,
 * shows ads, wires the arc menu and asks a server whether the installed version code differs.
 */
package com.elsazo.antitheftsecurityalarm;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsazo.antitheftsecurityalarm.Helper.BaseActivity;
import com.elsazo.antitheftsecurityalarm.Helper.DataHelper;
import com.elsazo.antitheftsecurityalarm.Helper.MarshMallowPermission;
import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.app.AppController;
import com.elsazo.antitheftsecurityalarm.materialarcmenu.ArcMenu;
import com.elsazo.antitheftsecurityalarm.materialarcmenu.StateChangeListener;
import com.elsazo.antitheftsecurityalarm.serviceclass.PowerSensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ProximitySensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.ScreenStatusService;
import com.elsazo.antitheftsecurityalarm.serviceclass.SensorService;
import com.elsazo.antitheftsecurityalarm.serviceclass.SimChangeService;
import com.elsazo.antitheftsecurityalarm.tedpermission.PermissionListener;
import com.elsazo.antitheftsecurityalarm.tedpermission.TedPermission;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own mode buttons and panels through onClick. The three arc-menu buttons use separate
 * listener fields instead.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "MainActivity";

    /**
     * Request code sent with the single CAMERA request in requestCameraPermission, so that result
     * can be told apart from the location and SMS request.
     */
    private static final int REQUEST_CAMERA = 0;

    /**
     * Request code for the fine-location plus SEND_SMS pair sent by
     * requestLocationAndSendSMSPermissions.
     */
    private static final int REQUEST_FOR_LOCATION_AND_SMS = 1;

    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Tag under which checkUpdateForApp queues its Volley request through AppController.
     */
    private String tag_json_obj = "jobj_req", tag_json_arry = "jarray_req";

    /**
     * Each start/stop pair swaps visibility so only one of the pair shows at a time. disableButton
     * enables or disables the start buttons together.
     */
    ImageButton startcharger, stopcharger, startsensor, stopsensor, btnProximityDetectionModeStart, btnProximityDetectionModeStop, btnSimChanged, btnSetting;

    /**
     * A mode's description text is hidden while that mode's activated panel shows, and every
     * description is shown again when a mode stops.
     */
    TextView txtMotionDes, txtChargerDes, txtProximityDes, txtSimDes;

    MarshMallowPermission marshMallowPermission = new MarshMallowPermission(MainActivity.this);

    boolean isCharging = true, restart = false;
    /**
     * These Intents are built once in onCreate and reused, so each stopService call names the same
     * component that startService launched. screenService is shared by the charger, motion and
     * proximity modes.
     */
    Intent sensorService = null, appUnInstalled = null, powerService = null, screenService = null, proximityService = null, simChangeService = null;

    Context context;

    /**
     * One panel per mode, visible while that mode is active. Taps on them reach onClick but match
     * none of its cases.
     */
    LinearLayout linearActivatedChargerDetectionMode, linearActivatedMotionDetectionMode, linearActivatedProximityDetectionMode, linearActivatedSimDetectionMode, linearLayoutAds;

    ArcMenu arcMenu;

    PermissionListener permissionlistener;

    /**
     * Holds the lock-pattern flag, the ads flag, the camera-permission flag and the active mode
     * name. It is assigned in onCreate, so it is null before then.
     */
    SessionManager sessionManager = null;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Created before getPhotoFromCamera and the ads check, because both of them use it.
        sessionManager = new SessionManager(this);

        // Replaces the instance made at field initialisation; getPhotoFromCamera below uses this
        // one.
        marshMallowPermission = new MarshMallowPermission(this);

        // onResume reports the same screen again, so a fresh launch records it twice: once here
        // and once in the onResume that follows.
        AppController.getInstance().trackScreenView("Dashboard Screen");

        Log.e("MANUFACTURER", "" + Build.MANUFACTURER);

        txtChargerDes = (TextView) findViewById(R.id.txtChargerDes);
        txtMotionDes = (TextView) findViewById(R.id.txtMotionDes);
        txtProximityDes = (TextView) findViewById(R.id.txtProximityDes);
        txtSimDes = (TextView) findViewById(R.id.txtSimDes);

        linearActivatedChargerDetectionMode = (LinearLayout) findViewById(R.id.linearActivatedChargerDetectionMode);
        linearActivatedMotionDetectionMode = (LinearLayout) findViewById(R.id.linearActivatedMotionDetectionMode);
        linearActivatedProximityDetectionMode = (LinearLayout) findViewById(R.id.linearActivatedProximityDetectionMode);
        linearActivatedSimDetectionMode = (LinearLayout) findViewById(R.id.linearActivatedSimDetectionMode);

        btnProximityDetectionModeStart = (ImageButton) findViewById(R.id.btnProximityDetectionModeStart);
        btnProximityDetectionModeStop = (ImageButton) findViewById(R.id.btnProximityDetectionModeStop);

        linearLayoutAds = (LinearLayout) findViewById(R.id.linearLayoutAds);

        // Asks for camera, then storage, permission on each creation; see getPhotoFromCamera for
        // why one call requests at most one of them.
        getPhotoFromCamera();

        // The StartApp banner is added only when the session allows ads. The AdMob view below is
        // loaded in either case.
        if (sessionManager.getIsAdsVisible()) {
            linearLayoutAds.setVisibility(View.VISIBLE);
            Banner startAppBanner = new Banner(this);
            RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            linearLayoutAds.addView(startAppBanner, bannerParameters);
        } else {
            linearLayoutAds.setVisibility(View.GONE);
        }

        AdView mAdView = (AdView) findViewById(R.id.ads);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        startcharger = (ImageButton) findViewById(R.id.btnstartcharger);
        stopcharger = (ImageButton) findViewById(R.id.btnstopcharger);
        startsensor = (ImageButton) findViewById(R.id.btnstartsensor);
        stopsensor = (ImageButton) findViewById(R.id.btnstopsensor);
        btnSimChanged = (ImageButton) findViewById(R.id.btnSimChanged);

        // The Intents are created before any listener is attached, so every click handler finds
        // them set.
        sensorService = new Intent(this, SensorService.class);
        powerService = new Intent(this, PowerSensorService.class);
        screenService = new Intent(this, ScreenStatusService.class);
        screenService = new Intent(this, ScreenStatusService.class);
        proximityService = new Intent(this, ProximitySensorService.class);
        simChangeService = new Intent(this, SimChangeService.class);

        startcharger.setOnClickListener(this);
        stopcharger.setOnClickListener(this);
        startsensor.setOnClickListener(this);
        stopsensor.setOnClickListener(this);

        btnProximityDetectionModeStart.setOnClickListener(this);
        btnProximityDetectionModeStop.setOnClickListener(this);

        linearActivatedChargerDetectionMode.setOnClickListener(this);
        linearActivatedMotionDetectionMode.setOnClickListener(this);
        linearActivatedProximityDetectionMode.setOnClickListener(this);
        linearActivatedSimDetectionMode.setOnClickListener(this);

        btnSimChanged.setOnClickListener(this);


        // Airplane mode is only logged here and does not change what the dashboard allows.
        Log.e("Airplan Mode on/off", "" + isAirplaneModeOn(this));

        arcMenu = (ArcMenu) findViewById(R.id.arcMenu);
        arcMenu.setRadius(getResources().getDimension(R.dimen.default_radius));
        // Both state callbacks are empty, so opening or closing the arc menu changes nothing else
        // on the dashboard.
        arcMenu.setStateChangeListener(new StateChangeListener() {
            @Override
            public void onMenuOpened() {
            }

            @Override
            public void onMenuClosed() {
            }
        });

        // Sub-menu buttons get their own listeners, because this activity's onClick switch has no
        // case for their ids.
        findViewById(R.id.fabSettingButton).setOnClickListener(settingSubMenuClickListener);
        findViewById(R.id.fabShareButton).setOnClickListener(shareSubMenuClickListener);
        findViewById(R.id.fabRateButton).setOnClickListener(rateSubMenuClickListener);

        // Fires a network request on each creation. If the server's version code differs from the
        // installed one, the store page opens on top of the dashboard.
        checkUpdateForApp();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnstartcharger:

                // Charger mode starts at once, with no countdown, but only when isConnected sees
                // AC power. Without a pattern, setLock runs instead.
                if (sessionManager.getSetPatternType()) {
                    if (isConnected(getApplicationContext())) {
                        sendToGoogleAnyEvent("Dashboard", "Clicked", "Charging");

                        sessionManager.setWhichFunctionIsActivated("charger");

                        restart = false;

                        startcharger.setVisibility(View.GONE);
                        stopcharger.setVisibility(View.VISIBLE);
                        // The stop button is disabled across both startService calls and
                        // re-enabled once both have been issued.
                        stopcharger.setEnabled(false);
                        startService(powerService);
                        startService(screenService);
                        stopcharger.setEnabled(true);

                        linearActivatedChargerDetectionMode.setVisibility(View.VISIBLE);
                        linearActivatedMotionDetectionMode.setVisibility(View.GONE);
                        linearActivatedProximityDetectionMode.setVisibility(View.GONE);
                        linearActivatedSimDetectionMode.setVisibility(View.GONE);

                        // Hides the active mode's description and shows the other three, mirroring
                        // the single visible panel.
                        txtChargerDes.setVisibility(View.GONE);
                        txtMotionDes.setVisibility(View.VISIBLE);
                        txtProximityDes.setVisibility(View.VISIBLE);
                        txtSimDes.setVisibility(View.VISIBLE);

                        // Leaves only the charger start button enabled, so a second mode can't be
                        // started while this one runs.
                        disableButton(true, false, false, false);

                    } else {
                        Toast.makeText(getApplicationContext(), "Please Connect your charger...", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    setLock();
                }

                break;
            case R.id.btnstartsensor:

                if (sessionManager.getSetPatternType()) {
                    // Motion mode does not start here. alrtDialog counts down five seconds and
                    // starts the services in its onFinish branch for whichBtn 2.
                    alrtDialog("Please keep device down", 2);
                } else {
                    setLock();
                }

                break;
            case R.id.btnstopcharger:

                // Stops both charger services and resets every panel and description before
                // startEnterLockToDeActivated, which may finish this activity.
                sendToGoogleAnyEvent("Dashboard", "Clicked", "Charging Stopped");

                restart = false;

                startcharger.setVisibility(View.VISIBLE);
                stopcharger.setVisibility(View.GONE);
                stopcharger.setEnabled(false);
                startcharger.setEnabled(true);
                stopService(powerService);
                stopService(screenService);

                linearActivatedChargerDetectionMode.setVisibility(View.GONE);
                linearActivatedMotionDetectionMode.setVisibility(View.GONE);
                linearActivatedProximityDetectionMode.setVisibility(View.GONE);
                linearActivatedSimDetectionMode.setVisibility(View.GONE);

                txtChargerDes.setVisibility(View.VISIBLE);
                txtMotionDes.setVisibility(View.VISIBLE);
                txtProximityDes.setVisibility(View.VISIBLE);
                txtSimDes.setVisibility(View.VISIBLE);

                startEnterLockToDeActivated();

                break;
            case R.id.btnstopsensor:

                restart = false;
                sendToGoogleAnyEvent("Dashboard", "Clicked", "Motion Stopped");

                // isCharging is cleared only in this stop case; the charger stop case leaves it as
                // it is.
                isCharging = false;

                startsensor.setVisibility(View.VISIBLE);
                stopsensor.setVisibility(View.GONE);
                stopsensor.setEnabled(false);
                startsensor.setEnabled(true);
                // Every stop case also stops screenService, because each start case runs it
                // alongside the mode's own service.
                stopService(sensorService);
                stopService(screenService);

                linearActivatedChargerDetectionMode.setVisibility(View.GONE);
                linearActivatedMotionDetectionMode.setVisibility(View.GONE);
                linearActivatedProximityDetectionMode.setVisibility(View.GONE);
                linearActivatedSimDetectionMode.setVisibility(View.GONE);

                txtChargerDes.setVisibility(View.VISIBLE);
                txtMotionDes.setVisibility(View.VISIBLE);
                txtProximityDes.setVisibility(View.VISIBLE);
                txtSimDes.setVisibility(View.VISIBLE);

                startEnterLockToDeActivated();

                break;

            case R.id.btnProximityDetectionModeStart:

                if (sessionManager.getSetPatternType()) {

                    // Proximity also goes through the countdown, for whichBtn 3. The dialog title
                    // tells the user to pocket the device during the count.
                    alrtDialog("Keep device in pocket now", 3);

                } else {
                    setLock();
                }

                break;

            case R.id.btnProximityDetectionModeStop:
                restart = false;

                sendToGoogleAnyEvent("Dashboard", "Clicked", "Proximity Stopped");

                btnProximityDetectionModeStart.setVisibility(View.VISIBLE);
                btnProximityDetectionModeStop.setVisibility(View.GONE);
                btnProximityDetectionModeStart.setEnabled(true);
                btnProximityDetectionModeStop.setEnabled(false);

                stopService(proximityService);
                stopService(screenService);

                linearActivatedChargerDetectionMode.setVisibility(View.GONE);
                linearActivatedMotionDetectionMode.setVisibility(View.GONE);
                linearActivatedProximityDetectionMode.setVisibility(View.GONE);
                linearActivatedSimDetectionMode.setVisibility(View.GONE);

                txtChargerDes.setVisibility(View.VISIBLE);
                txtMotionDes.setVisibility(View.VISIBLE);
                txtProximityDes.setVisibility(View.VISIBLE);
                txtSimDes.setVisibility(View.VISIBLE);

                startEnterLockToDeActivated();

                break;

            case R.id.btnSimChanged:

                if (sessionManager.getSetPatternType()) {

                    sendToGoogleAnyEvent("Dashboard", "Clicked", "SIMCard");

                    // SIM mode hands the rest of its setup to SimCardChangedActivity. This screen
                    // only records the mode and switches to the SIM panel.
                    sessionManager.setWhichFunctionIsActivated("SIMCard");

                    Intent intent = new Intent(getApplicationContext(), SimCardChangedActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    // The panel swap runs after startActivity, so the dashboard shows SIM as
                    // active when the user comes back to it.
                    linearActivatedChargerDetectionMode.setVisibility(View.GONE);
                    linearActivatedMotionDetectionMode.setVisibility(View.GONE);
                    linearActivatedProximityDetectionMode.setVisibility(View.GONE);
                    linearActivatedSimDetectionMode.setVisibility(View.VISIBLE);

                    txtChargerDes.setVisibility(View.VISIBLE);
                    txtMotionDes.setVisibility(View.VISIBLE);
                    txtProximityDes.setVisibility(View.VISIBLE);
                    txtSimDes.setVisibility(View.GONE);

                    // Only the SIM start button stays enabled.
                    disableButton(false, false, false, true);

                } else {
                    setLock();
                }

                break;

        }
    }

    /**
     * Every analytics call in this class passes category "Dashboard" and action "Clicked", and
     * only the label varies.
     */
    private void sendToGoogleAnyEvent(String categoryEvent, String actionEvent, String labelEvent) {
        AppController.getInstance().trackEvent(categoryEvent, actionEvent, labelEvent);
    }

    /**
     * Runs after each stop case. With a pattern set, it opens ChangePasswordActivity with
     * isFromToDeActivate set to 1 and finishes the dashboard. Without a pattern, it opens
     * SetLockActivity and the dashboard stays.
     */
    private void startEnterLockToDeActivated() {
        if (sessionManager.getSetPatternType()) {
            Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isFromToDeActivate", 1);
            startActivity(intent);
            finish();
        } else {
            setLock();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().trackScreenView("Dashboard Screen");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver, which
     * returns the last broadcast without subscribing. Only AC power counts: a USB or wireless plug
     * gives a different EXTRA_PLUGGED value, and an absent extra gives -1, so both return false.
     */
    public boolean isConnected(Context context1) {
        Intent intent = context1.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC;
    }

    /**
     * Opens lock setup and leaves the dashboard underneath, unlike the pattern branch of
     * startEnterLockToDeActivated, which finishes it.
     */
    public void setLock() {
        Intent intent = new Intent(getApplicationContext(), SetLockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * AIRPLANE_MODE_ON lives in Settings.System below API 17 and in Settings.Global from 17 on, so
     * the SDK level picks the table. A missing setting defaults to 0 and reads as off.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(Context context) {
        return Build.VERSION.SDK_INT < 17 ? Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0 : Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Returns 0 when the package lookup fails, because every exception is swallowed.
     * checkUpdateForApp then compares the server value against 0.
     */
    public static int getApplicationVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Queues the request only when DataHelper reports a network. Otherwise nothing happens and no
     * update prompt appears on this launch.
     */
    public void checkUpdateForApp() {

        // Final so the anonymous listener can compare against it when the response arrives later
        // on the main thread.
        final int current_app_version = MainActivity.getApplicationVersionCode(MainActivity.this);
        if (DataHelper.isNetworkAvailable(MainActivity.this)) {
            String url = DataHelper.GET_UPDATED_VERSION;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("GET_UPDATED_VERSION", response.toString());

                    try {
                        // Re-parses the response text into a new object. If any of the four keys
                        // logged below is missing, getString throws JSONException, the version
                        // comparison is skipped, and the trace is printed.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        Log.e("app_name", "" + jsonObject.getString("app_name"));
                        Log.e("versionCode", "" + jsonObject.getString("versionCode"));
                        Log.e("versionName", "" + jsonObject.getString("versionName"));
                        Log.e("updated_date", "" + jsonObject.getString("updated_date"));

                        // Any mismatch counts, not only a newer server version. For example, a
                        // server value of 12 against an installed 11 opens the store, and so does
                        // 10 against 11.
                        if (Integer.parseInt(jsonObject.getString("versionCode")) != current_app_version) {
                            String packageName = getPackageName();
                            try {
                                // The market: URI opens the Play Store app. If no activity handles
                                // it, the ActivityNotFoundException branch opens the web page for
                                // the same package.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                        + packageName));
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                        + packageName));
                                startActivity(intent);
                            }
                        } else {
                            Log.e("No Update available", "No Update available");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors are only logged, and the dashboard carries on
                    // without an update prompt.
                    VolleyLog.d("GET_UPDATED_VERSION", "Error: " + error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
    }

    /**
     * Touches only the start buttons. The first true flag wins, checked in charger, motion,
     * proximity, SIM order, so (true, true, false, false) acts as charger and all-false changes
     * nothing. The chosen mode's start button is enabled and the other three are disabled.
     */
    public void disableButton(boolean isCharger, boolean isMotion, boolean isProximity, boolean isSim) {

        if (isCharger) {
            startcharger.setEnabled(true);
            startsensor.setEnabled(false);
            btnProximityDetectionModeStart.setEnabled(false);
            btnSimChanged.setEnabled(false);
        } else if (isMotion) {
            startcharger.setEnabled(false);
            startsensor.setEnabled(true);
            btnProximityDetectionModeStart.setEnabled(false);
            btnSimChanged.setEnabled(false);

        } else if (isProximity) {
            startcharger.setEnabled(false);
            startsensor.setEnabled(false);
            btnProximityDetectionModeStart.setEnabled(true);
            btnSimChanged.setEnabled(false);
        } else if (isSim) {
            startcharger.setEnabled(false);
            startsensor.setEnabled(false);
            btnProximityDetectionModeStart.setEnabled(false);
            btnSimChanged.setEnabled(true);
        }
    }

    /**
     * Shows a non-cancelable dialog with a countdown, then starts motion (whichBtn 2) or proximity
     * (whichBtn 3) when the count ends. With any other value, onFinish does nothing and the dialog
     * stays up.
     */
    public void alrtDialog(String title, final int whichBtn) {

        final MaterialDialog dialog = new MaterialDialog.Builder(this).title(title).customView(R.layout.countdown_timer_dialog, true).cancelable(false).show();

        final TextView txtTimer = (TextView) dialog.findViewById(R.id.txtTimer);

        // Counts five seconds in one-second ticks. Each tick shows whole seconds left by integer
        // division, so 3999 ms remaining displays 3.
        new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                txtTimer.setText("" + millisUntilFinished / 1000L);
            }

            public void onFinish() {
                if (whichBtn == 2) {
                    sendToGoogleAnyEvent("Dashboard", "Clicked", "Motion");

                    restart = false;

                    sessionManager.setWhichFunctionIsActivated("motion");

                    startsensor.setVisibility(View.GONE);
                    stopsensor.setVisibility(View.VISIBLE);
                    // As with charger start, the stop button stays disabled until both services
                    // have been started.
                    stopsensor.setEnabled(false);
                    startService(sensorService);
                    startService(screenService);
                    stopsensor.setEnabled(true);

                    linearActivatedChargerDetectionMode.setVisibility(View.GONE);
                    linearActivatedMotionDetectionMode.setVisibility(View.VISIBLE);
                    linearActivatedProximityDetectionMode.setVisibility(View.GONE);
                    linearActivatedSimDetectionMode.setVisibility(View.GONE);

                    txtChargerDes.setVisibility(View.VISIBLE);
                    txtMotionDes.setVisibility(View.GONE);
                    txtProximityDes.setVisibility(View.VISIBLE);
                    txtSimDes.setVisibility(View.VISIBLE);

                    // Leaves only the motion start button enabled for as long as motion mode runs.
                    disableButton(false, true, false, false);

                    // cancelable(false) blocks only the user, so these calls still close the
                    // dialog.
                    dialog.dismiss();
                    dialog.cancel();
                } else if (whichBtn == 3) {
                    sendToGoogleAnyEvent("Dashboard", "Clicked", "Proximity");

                    restart = false;

                    sessionManager.setWhichFunctionIsActivated("proximity");

                    btnProximityDetectionModeStart.setVisibility(View.GONE);
                    btnProximityDetectionModeStop.setVisibility(View.VISIBLE);
                    // Proximity sets the enabled state of its start and stop pair directly, before
                    // starting its two services.
                    btnProximityDetectionModeStart.setEnabled(false);
                    btnProximityDetectionModeStop.setEnabled(true);
                    startService(proximityService);
                    startService(screenService);

                    linearActivatedChargerDetectionMode.setVisibility(View.GONE);
                    linearActivatedMotionDetectionMode.setVisibility(View.GONE);
                    linearActivatedProximityDetectionMode.setVisibility(View.VISIBLE);
                    linearActivatedSimDetectionMode.setVisibility(View.GONE);

                    txtChargerDes.setVisibility(View.VISIBLE);
                    txtMotionDes.setVisibility(View.VISIBLE);
                    txtProximityDes.setVisibility(View.GONE);
                    txtSimDes.setVisibility(View.VISIBLE);

                    // Leaves only the proximity start button enabled.
                    disableButton(false, false, true, false);

                    dialog.dismiss();
                    dialog.cancel();
                }

            }
        }.start();
    }

    public void checkPermission() {

        // Requests five runtime permissions in one TedPermission flow and reports the outcome to
        // permissionlistener.
        new TedPermission(this).setPermissionListener(permissionlistener).setRationaleMessage("we need permission for read contact and find your location").setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS).check();
    }

    /**
     * Requests CAMERA only when it is not yet granted. When it is granted, the method just logs.
     */
    public void showCamera() {
        Log.i(TAG, "Show camera button pressed. Checking permission.");
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            Log.i(TAG, "CAMERA permission has already been granted. Displaying camera preview.");
        }
    }

    private void requestCameraPermission() {
        Log.i(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

        // Both branches send the same request; the rationale check only decides which log line is
        // written.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            Log.i(TAG,
                    "Displaying camera permission rationale to provide additional context.");

            ActivityCompat
                    .requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {

            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }
    }

    private static String[] PERMISSIONS_FOR_LOCATION_AND_SMS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS};

    public void requestForLocationAndSendSMS() {

        Log.i(TAG, "Show contacts button pressed. Checking permissions.");

        // Check whether the permissions are already granted or not.
        int permissionCheck_for_LOCATION = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck_for_SMS = ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);

        // If either permission is missing, both are requested, because the request always sends
        // the pair.
        if ((permissionCheck_for_LOCATION != PackageManager.PERMISSION_GRANTED) || (permissionCheck_for_SMS != PackageManager.PERMISSION_GRANTED)) {
            Log.i(TAG, "Contact permissions has NOT been granted. Requesting permissions.");
            requestLocationAndSendSMSPermissions();

        } else {
            Log.i(TAG, "Contact permissions have already been granted. Displaying contact details.");
        }
    }

    private void requestLocationAndSendSMSPermissions() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
            Log.i(TAG, "Displaying contacts permission rationale to provide additional context.");

            ActivityCompat.requestPermissions(this, PERMISSIONS_FOR_LOCATION_AND_SMS, REQUEST_FOR_LOCATION_AND_SMS);
        } else {
            // Contact permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_FOR_LOCATION_AND_SMS, REQUEST_FOR_LOCATION_AND_SMS);
        }
    }

    /**
     * Asks for at most one permission per call: camera first, and storage only on a later call
     * once camera is granted. The SessionManager camera flag is set true only when both are held,
     * and no branch here sets it false.
     */
    public void getPhotoFromCamera() {

        if (!marshMallowPermission.checkPermissionForCamera()) {
            marshMallowPermission.requestPermissionForCamera();
        } else {
            if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                marshMallowPermission.requestPermissionForExternalStorage();
            } else {
                sessionManager.setCameraPermission(true);
            }
        }
    }

    /**
     * Opens settings. CLEAR_TOP closes activities above an existing SettingActivity in the task
     * instead of stacking a second copy.
     */
    private View.OnClickListener settingSubMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    /**
     * Builds a plain-text share through the system chooser. Any exception, for example from
     * startActivity, is printed and the tap has no other effect.
     */
    private View.OnClickListener shareSubMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Lets the chosen share target be cleared from this task when the task is reset
                // from the launcher.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "I have protected my phone with this awesome anti theft alarm app, Did you?\n#AntiTheftSecurityMobileAlarm \n http://share.example/download");
                startActivity(Intent.createChooser(intent, "Share link!"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Rate Dialogue App
     */
    private View.OnClickListener rateSubMenuClickListener = new View.OnClickListener() {
        // Hands off to openAppRating, passing this activity as the context.
        @Override
        public void onClick(View view) {
            openAppRating(MainActivity.this);
        }
    };

}
