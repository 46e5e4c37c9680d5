/*
 * Edits the SIM-change alert settings. onCreate fills the form from SessionManager. The save
 * button passes the trimmed fields, plus identity values read from TelephonyManager, to one
 * saveSimDetails call on SessionManager. It then starts SimChangeService and returns to
 * MainActivity, finishing this screen.
 */
package com.elsazo.antitheftsecurityalarm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elsazo.antitheftsecurityalarm.Helper.BaseActivity;
import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.app.AppController;
import com.elsazo.antitheftsecurityalarm.serviceclass.SimChangeService;

/**
 * SIM card mode: stores who to alert (owner's name, two SMS numbers, two e-mails) together with
 * the current SIM's serial, operator, country ISO and IMEI, then starts the SIM watcher.
 */
public class SimCardChangedActivity extends BaseActivity {
    EditText edtOwnerName, edtSmsNumberPrimary, edtSmsNumberSecondary, edtEmailPrimary, edtEmailSecondary;
    Button btnSaveSimDetails;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_card_changed);
        setUpActionBar(R.mipmap.icon, getResources().getString(R.string.title_activity_sim_card_changed));
        AppController.getInstance().trackScreenView("SIM Card Changed Screen");

        // SessionManager is built on this activity's context and is the only store the form reads
        // from and writes to.
        sessionManager = new SessionManager(SimCardChangedActivity.this);

        edtOwnerName = (EditText) findViewById(R.id.edtOwnerName);
        edtSmsNumberPrimary = (EditText) findViewById(R.id.edtSmsNumberPrimary);
        edtSmsNumberSecondary = (EditText) findViewById(R.id.edtSmsNumberSecondary);
        edtEmailPrimary = (EditText) findViewById(R.id.edtEmailPrimary);
        edtEmailSecondary = (EditText) findViewById(R.id.edtEmailSecondary);
        btnSaveSimDetails = (Button) findViewById(R.id.btnSaveSimDetails);

        // Saved values show again when the screen is reopened.
        edtOwnerName.setText(sessionManager.getOwnerName());
        edtSmsNumberPrimary.setText(sessionManager.getSMSNumberPrimary());
        edtSmsNumberSecondary.setText(sessionManager.getSMSNumberSecondary());
        edtEmailPrimary.setText(sessionManager.getEmailIdPrimary());
        edtEmailSecondary.setText(sessionManager.getEmailIdSecondary());

        btnSaveSimDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSimDetails();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //To Track Screeen
        AppController.getInstance().trackScreenView("SIM Card Changed Screen");
    }

    /**
     * Saves the form with flag "1" (SimChangedReceiver alerts only then) and the current SIM's
     * identity, starts SimChangeService and returns to the dashboard. Reading the SIM needs
     * READ_PHONE_STATE.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public void saveSimDetails() {
        // The SIM serial, operator name, country ISO and device id are read at save time, so they
        // describe the SIM that is inserted when the user presses save.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Fields are trimmed, and an empty box is stored as an empty string rather than skipped,
        // so saving clears any value the user erased.
        sessionManager.saveSimDetails("1",
                edtOwnerName.getText().toString().trim(),
                edtSmsNumberPrimary.getText().toString().trim(),
                edtSmsNumberSecondary.getText().toString().trim(),
                edtEmailPrimary.getText().toString().trim(),
                edtEmailSecondary.getText().toString().trim(),
                tm.getSimSerialNumber(), tm.getNetworkOperatorName(),
                tm.getSimCountryIso(), tm.getDeviceId());

        // Runs on every save; if the service is already running, Android delivers another start
        // command to it instead of creating a second instance.
        startService(new Intent(SimCardChangedActivity.this, SimChangeService.class));

        Toast.makeText(getApplicationContext(), "SIM card details saved", Toast.LENGTH_SHORT).show();

        Intent main_screen = new Intent(getApplicationContext(), MainActivity.class);
        // If a MainActivity is already in the task, CLEAR_TOP finishes every activity above it. In
        // standard launch mode that MainActivity is also recreated with this intent.
        main_screen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main_screen);
        // finish() removes this screen even when no MainActivity was below it, so back does not
        // return to the form.
        finish();
    }
}
