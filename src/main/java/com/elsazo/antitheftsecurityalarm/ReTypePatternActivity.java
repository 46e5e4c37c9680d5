/*
 * Second step of setting a new lock: the user must repeat the pattern or PIN chosen on the
 * previous screen. onCreate takes the expected value from the conformPassOrPin extra and the mode
 * from fromWhich, then shows only the matching input. When the pattern listener or the PIN
 * listener sees an exact match, setBackToMainScreen writes the mode and the value to
 * SessionManager and opens MainActivity. Pressing back instead returns to SettingActivity without
 * saving anything.
 */
package com.elsazo.antitheftsecurityalarm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.elsazo.antitheftsecurityalarm.Helper.BaseActivity;
import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.app.AppController;
import com.elsazo.antitheftsecurityalarm.materiallockview.MaterialLockView;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class ReTypePatternActivity extends BaseActivity {
    LinearLayout linearRe_PatternLock, linearRe_PinLock;
    private MaterialLockView materialLockView;
    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    /**
     * Value the re-entry must equal; after a match it is the secret that gets saved.
     */
    private String CorrectPatternOrPassword = "";
    public static final String TAG = "PinLockView";
    SessionManager sessionManager;
    /**
     * Mode from the caller: 0 for pattern, any other value for PIN, the same split
     * ChangePasswordActivity applies to the stored lock type.
     */
    int fromWhich = 0;
    Tracker tracker; // Google Analytics

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_type_pattern);
        setUpActionBar(R.mipmap.icon, getResources().getString(R.string.title_activity_re_type_pattern));

        AppController.getInstance().trackScreenView("Pattern Screen");

        try {
            //get Pattern type 0=pattern, 1=pin
            Intent intent = getIntent();
            CorrectPatternOrPassword = intent.getStringExtra("conformPassOrPin");
            // A missing fromWhich extra defaults to 0, the pattern mode.
            fromWhich = intent.getIntExtra("fromWhich", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sessionManager = new SessionManager(ReTypePatternActivity.this);

        linearRe_PatternLock = (LinearLayout) findViewById(R.id.linearRe_PatternLock);
        linearRe_PinLock = (LinearLayout) findViewById(R.id.linearRe_PinLock);

        //hide pinlock or pattern lock screen
        if (fromWhich == 0) {
            linearRe_PatternLock.setVisibility(View.VISIBLE);
            linearRe_PinLock.setVisibility(View.GONE);
        } else {
            linearRe_PatternLock.setVisibility(View.GONE);
            linearRe_PinLock.setVisibility(View.VISIBLE);
        }

        //Pattern start
        materialLockView = (MaterialLockView) findViewById(R.id.Re_pattern);
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                Log.e("CorrectPattern", "Pattern detected");
                //compare correct pattern
                if (!SimplePattern.equals(CorrectPatternOrPassword)) {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                } else {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    // The strings are equal here, so the value saved below is exactly the
                    // confirmed entry.
                    CorrectPatternOrPassword = SimplePattern;
                    setBackToMainScreen();
                }
                // The base handler runs after both outcomes.
                super.onPatternDetected(pattern, SimplePattern);
            }
        });
        //Pattern end


        //Pin lock screen start
        mPinLockView = (PinLockView) findViewById(R.id.Re_pin_lock_view);
        mIndicatorDots = (IndicatorDots) findViewById(R.id.Re_indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        // Four digits are collected before onComplete fires, so only a four-character expected
        // value can be confirmed.
        mPinLockView.setPinLength(4);
        mPinLockView.setTextColor(getResources().getColor(R.color.black));
        //Pin lock screen end

    }

    @Override
    public void onResume() {
        super.onResume();
        //To Track Screeen
        AppController.getInstance().trackScreenView("Pattern Screen");
    }

    //Back to settings screen
    @Override
    public void onBackPressed() {
        // Default back handling runs, then SettingActivity is opened with CLEAR_TOP and this
        // screen is finished, so this path never writes to the session.
        super.onBackPressed();
        Intent setting_screen = new Intent(getApplicationContext(), SettingActivity.class);
        setting_screen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setting_screen);
        finish();
    }

    //Save pattern or pin in sharpreference
    public void setBackToMainScreen() {
        // The three session writes come before startActivity, so they are made before the main
        // screen is launched.
        sessionManager.setPatternType();
        // The stored lock kind is fromWhich itself, for example 1 after confirming a PIN.
        sessionManager.insertPatternType(fromWhich);
        sessionManager.setPatternPin(CorrectPatternOrPassword);
        //go to main screen
        Intent main_screen = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP plus finish keeps this screen out of the back stack once the lock is saved.
        main_screen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main_screen);
        finish();
    }

    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            // Uses the same exact string comparison as the pattern path, but unlike that path a
            // mismatch shows a toast.
            if (CorrectPatternOrPassword.equals(pin)) {
                CorrectPatternOrPassword = pin;
                setBackToMainScreen();
            } else {
                Toast.makeText(getApplicationContext(), "Wrong password\nPlease try again.", Toast.LENGTH_SHORT).show();
            }
            // Logged for both matches and mismatches.
            Log.d(TAG, "Pin complete");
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
}
