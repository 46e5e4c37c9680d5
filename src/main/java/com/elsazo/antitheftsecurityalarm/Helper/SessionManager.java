/*
 * Stores the app's settings in one private SharedPreferences file: lock pattern state and PIN,
 * alarm choices kept as list positions, on/off toggles, the active watcher name, and owner contact
 * and SIM details. The constructor opens the file and takes one Editor, which every setter reuses.
 * Each setter puts its values and calls commit, so the write finishes before the setter returns.
 * Getters read straight from the file and return a fixed default for a key never written. Several
 * instances can exist at once, and in one process they share the same file, so a value committed
 * through one is read back through another.
 */
package com.elsazo.antitheftsecurityalarm.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    
    /**
     * Opened once in the constructor; every getter reads from it, so reads reflect the latest
     * commit from any instance in the process.
     */
    SharedPreferences pref;

    /**
     * One editor shared by all setters; puts stay pending until the next commit, which writes
     * every pending value together.
     */
    SharedPreferences.Editor editor;

    Context _context;

    /**
     * Opens the file so that only this app can read it.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private static final String PREF_NAME = "AntiTheftSecurityAlarm";
    // All Shared Preferences Keys
    private static final String IS_LOCK_PATTERN_SET = "is_lock_pattern_set";
    // All Shared Preferences Keys
    private static final String LOCK_PATTERN_TYPE = "lock_pattern_type";

    // All Shared Preferences Keys
    private static final String LOCK_PATTERN_PASS = "lock_pattern_pass";

    private static final String IS_ADS_VISIBLE = "is_ads_visible";

    private static final String IS_CAMERA_PERMISSION = "is_camera_permission";



    // All Shared Preferences Keys
    private static final String POS_GRACE_SECONDS = "pos_grace_sec";

    // All Shared Preferences Keys
    private static final String POS_ALARM_MODE = "pos_alarm_tone";

    // All Shared Preferences Keys
    private static final String POS_SENSOR = "pos_sensor";

    // All Shared Preferences Keys
    private static final String POS_PHOTO_CAPTURE_ATTEMPT = "pos_photocature_attempt";

    // All Shared Preferences Keys
    private static final String IS_PREVENT_APP = "is_prevent_app";

    // All Shared Preferences Keys
    private static final String IS_NOTIFY_CHARGER = "is_notify_when_charger_connected";

    // All Shared Preferences Keys
    private static final String IS_VIBRATION_MODE = "is_vibration_mode";

    // All Shared Preferences Keys
    private static final String IS_FLASH_LIGHT = "is_flash_light_on_off";

    // All Shared Preferences Keys
    private static final String IS_BLINKING_LIGHT = "is_blinking_light_on_off";

    // All Shared Preferences Keys
    private static final String OWNER_NAME = "ownerName";

    // All Shared Preferences Keys
    private static final String SMS_NUMBER_PRIMARY = "smsNumberPrimary";

    // All Shared Preferences Keys
    private static final String SMS_NUMBER_SECONDARY = "smsNumberSecondary";

    // All Shared Preferences Keys
    private static final String EMAIL_ID_PRIMARY = "emailIdPrimary";

    // All Shared Preferences Keys
    private static final String EMAIL_ID_SECONDARY = "emailIdSecondary";

    // All Shared Preferences Keys
    private static final String SIM_ID = "simID";

    // All Shared Preferences Keys
    private static final String OPERATOR = "operator";

    // All Shared Preferences Keys
    private static final String IOS_CODE = "IOSCode";

    // All Shared Preferences Keys
    private static final String IMEI_NUMBER = "imeiNumber";

    // All Shared Preferences Keys
    private static final String WHICH_FUNCTION_IS_ACTIVATED = "which_function_is_activated";

    // All Shared Preferences Keys
    private static final String SAVE_DETAIL = "saveDetail";

    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    // All Shared Preferences Keys
    private static final String IS_ACCEPT_TERMS_AND_CONDITIONS = "IsAcceptTermsAndCondition";

    /**
     * Needs a non-null context; the file and editor are set up here, and every other method relies
     * on them.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    /**
     * Takes no argument and can only write true; no method in this class writes false to this key,
     * and getSetPatternType reads it back with false as the default.
     */
    public void setPatternType() {

        editor.putBoolean(IS_LOCK_PATTERN_SET,true);

        editor.commit();
    }

    /**
     * isFirstTimeLaunch stays true until this is called with false, because its default is true.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {

        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);

        editor.commit();
    }

    public boolean isFirstTimeLaunch()  {

        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    /**
     * The parameter is stored as the terms flag; isAcceptTermsAndCondition defaults to false, so
     * terms count as not accepted until this stores true.
     */
    public void setAcceptTermsAndConditions(boolean isFirstTime) {

        editor.putBoolean(IS_ACCEPT_TERMS_AND_CONDITIONS, isFirstTime);

        editor.commit();
    }
    /**
     * getIsCameraPermission returns true until this stores false.
     */
    public void setCameraPermission(boolean isFirstTime) {

        editor.putBoolean(IS_CAMERA_PERMISSION, isFirstTime);

        editor.commit();
    }
    public boolean getIsCameraPermission()  {

        return pref.getBoolean(IS_CAMERA_PERMISSION, true);
    }

    /**
     * Ads count as visible by default, so only a stored false hides them.
     */
    public void setIsAdsVisible(boolean isVisible) {

        editor.putBoolean(IS_ADS_VISIBLE, isVisible);

        editor.commit();
    }

    public boolean getIsAdsVisible()  {

        return pref.getBoolean(IS_ADS_VISIBLE, true);
    }
    public boolean isAcceptTermsAndCondition()  {

        return pref.getBoolean(IS_ACCEPT_TERMS_AND_CONDITIONS, false);
    }
    public boolean getSetPatternType()  {

        return pref.getBoolean(IS_LOCK_PATTERN_SET,false);
    }

    /**
     * getPatternType returns 0 when no type was ever stored.
     */
    public void insertPatternType(int patternType) {

        editor.putInt(LOCK_PATTERN_TYPE,patternType);

        editor.commit();
    }

    public int getPatternType() {

        return pref.getInt(LOCK_PATTERN_TYPE,0);
    }

    /**
     * Stored exactly as given; getPatternPin returns an empty string before the first call.
     */
    public void setPatternPin(String patternPin) {

        editor.putString(LOCK_PATTERN_PASS,patternPin);

        editor.commit();
    }

    /**
     * ScreenStatusReceiver compares this value exactly with "charger", "motion", "proximity" or
     * "SIMCard"; any other value, including the empty default, starts no watcher there.
     */
    public void setWhichFunctionIsActivated(String function) {

        editor.putString(WHICH_FUNCTION_IS_ACTIVATED,function);

        editor.commit();
    }

    public String getWhichFunctionIsActivated() {

        return pref.getString(WHICH_FUNCTION_IS_ACTIVATED,"");
    }

    public String getPatternPin() {

        return pref.getString(LOCK_PATTERN_PASS,"");
    }

    /**
     * Each position setter stores one list index and commits on its own; insertSettingConfigure
     * writes the same keys in a single commit.
     */
    public void setPosGraceTime(int position) {

        editor.putInt(POS_GRACE_SECONDS,position);

        editor.commit();
    }

    public void setPosAlarmTone(int position) {

        editor.putInt(POS_ALARM_MODE,position);

        editor.commit();
    }

    public void setPosMotionSensor(int position) {

        editor.putInt(POS_SENSOR,position);

        editor.commit();
    }

    public void setPosPhotocature(int position) {

        editor.putInt(POS_PHOTO_CAPTURE_ATTEMPT,position);

        editor.commit();
    }

    public void setIsPreventApp(boolean isPreventApp) {

        editor.putBoolean(IS_PREVENT_APP,isPreventApp);

        editor.commit();
    }

    public void setIsNotifyWhenChargerConn(boolean isNotifyCharger) {

        editor.putBoolean(IS_NOTIFY_CHARGER,isNotifyCharger);

        editor.commit();
    }

    public void setIsVibrationMode(boolean isVibration) {

        editor.putBoolean(IS_VIBRATION_MODE,isVibration);

        editor.commit();
    }

    public void setIsFlashLightOn(boolean isFlashLight) {

        editor.putBoolean(IS_FLASH_LIGHT,isFlashLight);

        editor.commit();
    }

    public void setIsBlinkingLightOn(boolean isBlinkingLight) {

        editor.putBoolean(IS_BLINKING_LIGHT,isBlinkingLight);

        editor.commit();
    }

    /**
     * Puts all nine alarm settings on the shared editor and commits once, so they are stored
     * together; the first parameter goes to the grace-time key.
     */
    public void insertSettingConfigure(int position,int positionAlarmTone,
                                       int positionMotionSensor,int positionPhotoCapture,
                                       boolean isPreventApp,boolean isNotifyCharger,
                                       boolean isVibration,boolean isFlashLight,boolean isBlinkingLight) {

        editor.putInt(POS_GRACE_SECONDS,position);
        editor.putInt(POS_ALARM_MODE,positionAlarmTone);
        editor.putInt(POS_SENSOR,positionMotionSensor);
        editor.putInt(POS_PHOTO_CAPTURE_ATTEMPT,positionPhotoCapture);
        editor.putBoolean(IS_PREVENT_APP,isPreventApp);
        editor.putBoolean(IS_NOTIFY_CHARGER,isNotifyCharger);
        editor.putBoolean(IS_VIBRATION_MODE,isVibration);
        editor.putBoolean(IS_FLASH_LIGHT,isFlashLight);
        editor.putBoolean(IS_BLINKING_LIGHT,isBlinkingLight);

        editor.commit();
    }

    /**
     * All four position getters return 0 when unset, which selects the first list item.
     */
    public int getGracePos() {

        return pref.getInt(POS_GRACE_SECONDS,0);
    }

    public int getAlarmTonePos() {

        return pref.getInt(POS_ALARM_MODE,0);
    }

    public int getSensorTypePos() {

        return pref.getInt(POS_SENSOR,0);
    }

    public int getPhotoCaptureAttemptPos() {

        return pref.getInt(POS_PHOTO_CAPTURE_ATTEMPT,0);
    }

    public boolean getIsPreventApp() {

        return pref.getBoolean(IS_PREVENT_APP,false);
    }

    /**
     * Defaults to true, as do vibration, flash and blinking below, while prevent-app defaults to
     * false.
     */
    public boolean getIsNotifyChagerConnected() {

        return pref.getBoolean(IS_NOTIFY_CHARGER,true);
    }

    public boolean getIsVibrationMode() {

        return pref.getBoolean(IS_VIBRATION_MODE,true);
    }

    public boolean getIsFlashLight() {

        return pref.getBoolean(IS_FLASH_LIGHT,true);
    }

    public boolean getIsBlinkingLight() {

        return pref.getBoolean(IS_BLINKING_LIGHT,true);
    }

    /**
     * Stores ten text values in one commit. SimChangedReceiver sends alerts only when the stored
     * saveDetail contains "1", and it compares the stored SIM id with the live serial.
     */
    public void saveSimDetails(String saveDetail,String ownerName,String smsNumberPrimary,String smsNumberSecondary,String emailIdPrimary,String emailIdSecondary,String simId,String operator,String iosCode,String imeiNumber) {

        editor.putString(OWNER_NAME,ownerName);
        editor.putString(SMS_NUMBER_PRIMARY,smsNumberPrimary);
        editor.putString(SMS_NUMBER_SECONDARY,smsNumberSecondary);
        editor.putString(EMAIL_ID_PRIMARY,emailIdPrimary);
        editor.putString(EMAIL_ID_SECONDARY,emailIdSecondary);
        editor.putString(SIM_ID,simId);
        editor.putString(OPERATOR,operator);
        editor.putString(IOS_CODE,iosCode);
        editor.putString(IMEI_NUMBER,imeiNumber);
        editor.putString(SAVE_DETAIL,saveDetail);
        editor.commit();
    }

    public String getOwnerName() {

        return pref.getString(OWNER_NAME,"");
    }

    /**
     * Empty by default, so no "1" is found and SimChangedReceiver sends no alert before
     * saveSimDetails runs.
     */
    public String getSaveDetail() {

        return pref.getString(SAVE_DETAIL,"");
    }

    public String getSMSNumberPrimary() {

        return pref.getString(SMS_NUMBER_PRIMARY,"");
    }

    public String getSMSNumberSecondary() {

        return pref.getString(SMS_NUMBER_SECONDARY,"");
    }

    public String getEmailIdPrimary() {

        return pref.getString(EMAIL_ID_PRIMARY,"");
    }

    public String getEmailIdSecondary() {

        return pref.getString(EMAIL_ID_SECONDARY,"");
    }

    /**
     * Returns an empty string when unset, so a live SIM serial never matches it before
     * saveSimDetails runs.
     */
    public String getSIMId() {

        return pref.getString(SIM_ID,"");
    }

    public String getOperator() {

        return pref.getString(OPERATOR,"");
    }

    public String getIosCode() {

        return pref.getString(IOS_CODE,"");
    }

    public String getImeiNumber() {

        return pref.getString(IMEI_NUMBER,"");
    }
}
