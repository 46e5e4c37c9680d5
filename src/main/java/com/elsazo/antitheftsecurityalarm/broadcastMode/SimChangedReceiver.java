/*
 * On a SIM state change, compares the current SIM serial with the one in SessionManager. On a
 * mismatch, and only when the stored save detail contains "1", it reads a location from
 * GPSTracker, sends alerts and opens StopAlarmActivity with Type "SimChange". sendAlerts loads the
 * owner name, numbers and emails into fields. sendMailAndLocation then builds a maps link from the
 * coordinates, posts the mail JSON through Volley and texts each non-empty number. The fields
 * carry state between these methods, so onReceive must set the context, session and coordinates
 * before any send.
 */
package com.elsazo.antitheftsecurityalarm.broadcastMode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elsazo.antitheftsecurityalarm.Helper.DataHelper;
import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.StopAlarmActivity;
import com.elsazo.antitheftsecurityalarm.app.AppController;
import com.elsazo.antitheftsecurityalarm.model.SendMailData;
import com.elsazo.antitheftsecurityalarm.serviceclass.GPSTracker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimChangedReceiver extends BroadcastReceiver {

    /**
     * Both constants are compared exactly with the broadcast's action.
     */
    static final String SIM_CHANGE_ACTION = "android.intent.action.SIM_STATE_CHANGED";
    static final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";

    SessionManager sessionManager;
    Context mContext = null;
    String ownerName = "";
    String smsNumberPrimary = "";
    String smsNumberSecondary = "";
    String emailIdPrimary = "";
    String emailIdSecondary = "";
    /**
     * Start at 0.0; they change only when GPSTracker can give a location, so without one the alert
     * link points at whatever they already hold.
     */
    private double currentLatitude, currentLongitude;
    String url = "";
    public SimChangedReceiver() {
    }

    @SuppressLint("WrongConstant")
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        // sendAlerts reads this field, so it must be set before any send.
        sessionManager = new SessionManager(mContext);
        Log.e("SimChangedReceiver", "--> SIM state changed <--");

        if (intent.getAction().equals(BOOT_COMPLETED_ACTION)) {

            Log.e("BOOT_COMPLETED_ACTION", "BOOT_COMPLETED_ACTION");

        } else if (intent.getAction().equals(SIM_CHANGE_ACTION)) {

            // getSimSerialNumber can return null, for example with no SIM present, and the check
            // below routes that case to the no-SIM log.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simSerialNumber = telephonyManager.getSimSerialNumber();
            // This local hides the field; the comparison uses it, while sendAlerts reads the
            // field. Both open the same file, so they see the same values.
            SessionManager sessionManager = new SessionManager(context.getApplicationContext());

            // getSIMId returns "" when unset, so with no stored id any non-null serial fails the
            // match and takes the alert path.
            if (simSerialNumber != null && sessionManager.getSIMId() != null) {
                Log.e("simSerialNumber2222", simSerialNumber);
                Log.e("sessionManager2222", sessionManager.getSIMId());

                if (simSerialNumber!=null && simSerialNumber.equals(sessionManager.getSIMId())) {
                    Log.e("simSerialNumber", "--> Matched<--");
                    Log.e("simSerialNumber", sessionManager.getSIMId() + " = " + simSerialNumber);

                } else {
                    Log.e("simSerialNumber", sessionManager.getSIMId() + " = " + simSerialNumber);

                    // When no location is available, the coordinates are left unchanged and only
                    // the settings prompt is shown.
                    GPSTracker gps = new GPSTracker(mContext);

                    // check if GPS enabled
                    if (gps.canGetLocation()) {
                        currentLatitude = gps.getLatitude();
                        currentLongitude = gps.getLongitude();
                    } else {
                        gps.showSettingsAlert();
                    }
                    Log.e("devlog", "before mail send");
                    String save = sessionManager.getSaveDetail();
                    Log.e("save", save);
                    // A substring test: "1" and "10" both pass, while the empty default fails, so
                    // no alert is sent before the details are saved.
                    if (save.contains("1")) {
                        // The mail is only queued here, so the activity below can start before the
                        // request finishes.
                        sendAlerts();
                        Intent intent1 = new Intent(mContext, StopAlarmActivity.class);
                        // NEW_TASK is needed because the receiver's context is not an activity.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent1.putExtra("Type", "SimChange");
                        mContext.startActivity(intent1);
                    } else {
                        Log.e("else part", "--->else part<---");
                    }

                }

            } else {
                Log.e("No SimCard", "--> No SimCard <--");

            }
        } else {
            Log.e("SimChange", "No SimChange Event detect");
        }
    }

    /**
     * Copies the stored contacts into fields for sendMailAndLocation; the session must already be
     * set.
     */
    public void sendAlerts() {
        ownerName = sessionManager.getOwnerName();
        smsNumberPrimary = sessionManager.getSMSNumberPrimary();
        smsNumberSecondary = sessionManager.getSMSNumberSecondary();
        emailIdPrimary = sessionManager.getEmailIdPrimary();
        emailIdSecondary = sessionManager.getEmailIdSecondary();
        sendMailAndLocation();
    }

    public void sendMailAndLocation() {


        try {
            // For example, coordinates 12.5 and 77.25 give a query of 12.5,77.25; without a
            // location fix it carries the old values, 0.0,0.0 at first.
            url = "https://www.google.com/maps?q="+currentLatitude+","+currentLongitude;
            try
            {
                // Gson turns SendMailData into JSON, so the field names sent come from that class;
                // an empty image string and withImage false send no picture.
                SendMailData sendMailData = new SendMailData();
                sendMailData.setOwnerName(ownerName);
                sendMailData.setEmailAddressPrimary(emailIdPrimary);
                sendMailData.setEmailAddressSecondary(emailIdSecondary);
                sendMailData.setTheft_base_64_string("");
                sendMailData.setWithImage(false);
                sendMailData.setMail_content("Your mobile sim changed from this location\n"+url);

                String json = new Gson().toJson(sendMailData);
                JSONObject sendMailObject = new JSONObject(json);
                Log.e("sendMailDataArray",json);

                // Only queues the mail; the numbers are read again so that a direct call, without
                // sendAlerts first, still uses stored values.
                sendMailUsingAPI(sendMailObject);
                smsNumberPrimary = sessionManager.getSMSNumberPrimary();
                smsNumberSecondary = sessionManager.getSMSNumberSecondary();
                /////////////////////Sent SMS///////////////////////////
                if (!smsNumberPrimary.equals("")) {
                    Log.e("smsNumberPrimary",""+smsNumberPrimary);

                    String messageText="ALERT: SIM CHANGE DETECTED!!\nAlert from Anti Theft Security-Mobile Alarm\n" +
                            "Owner Name : "+ownerName+"\nLast location :"+url+"\n If this is changed by you then you can ignore.\n" +
                            "Thank You, Team Sample !\nhttp://sample.example/";

                    sendSMS(smsNumberPrimary, messageText);

                }

                if (!smsNumberSecondary.equals("")) {
                    Log.e("smsNumberSecondary",""+smsNumberSecondary);

                    String messageText="ALERT: SIM CHANGE DETECTED!!\nAlert from Anti Theft Security-Mobile Alarm\n" +
                            "Owner Name : "+ownerName+"\nLast location :"+url+"\n If this is changed by you then you can ignore.\n" +
                            "Thank You, Team Sample !\nhttp://sample.example/";

                    sendSMS(smsNumberSecondary, messageText);

                }

            }
            catch(Exception e){
                // handle exceptions
                Log.e("devlog","error");

            }
        }
        catch(Exception e){
            // handle exceptions
            e.printStackTrace();
            Log.e("devlog","err");

        }

    }

    /**
     * divideMessage splits text longer than one SMS into parts that go out as one multipart
     * message; the null intents mean no sent or delivery callback.
     */
    private void sendSMS(String phoneNumber, String message) {
        Log.d("devlog", "on send");
        try {
            SmsManager sms = SmsManager.getDefault();
            ArrayList<String> parts = sms.divideMessage(message);
            sms.sendMultipartTextMessage(phoneNumber, null, parts,
                    null, null);

        } catch (Exception e) {
            Log.d("devlog", "on msg send err");
        }

    }

    /**
     * When DataHelper reports no network, no request is built or queued.
     */
    public void sendMailUsingAPI(JSONObject sendMailObject){

        if (DataHelper.isNetworkAvailable(mContext)) {

            String url = DataHelper.POST_SEND_MAIL;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    url, sendMailObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("sendMailUsingAPI", response.toString());

                    try {
                        JSONObject jsonObject = new JSONObject(response
                                .toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged, with no retry.
                    VolleyLog.d("sendMailUsingAPI", "Error: " + error.getMessage());
                }
            }) {

                // Declares the JSON content type for the posted body.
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
