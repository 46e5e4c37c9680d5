/*
 * Asks the user to prove the current lock before it can be replaced or switched off. onCreate
 * reads the deactivation flag from the intent extras, loads the stored lock type and stored secret
 * from SessionManager, and shows either the pattern grid or the four-digit PIN pad. The pattern
 * listener and the PIN listener both compare the entry with the same stored string. On a match
 * they call goToVerfyPasswordScreen, which picks the next screen from the deactivation flag and
 * finishes this one.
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

import java.util.List;

public class ChangePasswordActivity extends BaseActivity {
    LinearLayout linearPatternLock, linearPinLock;
    private MaterialLockView materialLockView;
    /**
     * Stored secret that both listeners compare against; it stays empty if reading the session
     * throws.
     */
    private String CorrectPattern = "";
    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    SessionManager sessionManager;
    /**
     * Lock kind: 0 shows the pattern grid, and any other value shows the PIN pad.
     */
    int lockType = 0;
    public static final String TAG = "PinLockView";
    /**
     * Only the value 1 sends a successful check to MainActivity; every other value, including the
     * default 0, sends it to SetLockActivity.
     */
    int isFromToDeActivate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setUpActionBar(R.mipmap.icon, getResources().getString(R.string.title_activity_change_password));
        AppController.getInstance().trackScreenView("Change Password Screen");

        sessionManager = new SessionManager(ChangePasswordActivity.this);

        //Check whether this screen was opened to deactivate the lock
        try {
            // With no extras, getExtras returns null and the next line throws; the catch leaves
            // isFromToDeActivate at 0, so a successful check then leads to SetLockActivity.
            Bundle bundle = getIntent().getExtras();
            // getInt yields 0 for a missing key, so both branches end with the extra's value or 0.
            if (bundle.getInt("isFromToDeActivate") != 0) {
                isFromToDeActivate = bundle.getInt("isFromToDeActivate");
            } else {
                isFromToDeActivate = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //get Password type
        try {
            lockType = sessionManager.getPatternType();
            CorrectPattern = sessionManager.getPatternPin();
        } catch (Exception e) {
            e.printStackTrace();
        }

        linearPatternLock = (LinearLayout) findViewById(R.id.linearPatternLockChangePass);
        linearPinLock = (LinearLayout) findViewById(R.id.linearPinChangePass);

        // Exactly one input area is visible; the other is GONE so it takes no layout space.
        if (lockType == 0) {
            linearPatternLock.setVisibility(View.VISIBLE);
            linearPinLock.setVisibility(View.GONE);
        } else {
            linearPatternLock.setVisibility(View.GONE);
            linearPinLock.setVisibility(View.VISIBLE);
        }

        materialLockView = (MaterialLockView) findViewById(R.id.ChangePass_pattern);
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                Log.e("CorrectPattern", "Pattern detected");
                //compare correct pattern
                if (!SimplePattern.equals(CorrectPattern)) {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    Toast.makeText(getApplicationContext(), "Pattern doesn't matched with old pattern", Toast.LENGTH_SHORT).show();
                } else {
                    materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                    goToVerfyPasswordScreen();
                }
                // The base handler runs after either outcome.
                super.onPatternDetected(pattern, SimplePattern);
            }
        });

        mPinLockView = (PinLockView) findViewById(R.id.ChangePass_pin_lock_view);
        mIndicatorDots = (IndicatorDots) findViewById(R.id.ChangePass_indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        // Four digits are collected before onComplete receives the entry, so only a four-character
        // stored value can ever match.
        mPinLockView.setPinLength(4);
        mPinLockView.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then showInterstitial from BaseActivity.
        super.onBackPressed();
        showInterstitial();
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so every time the screen comes to the
        // foreground another screen view is recorded.
        super.onResume();
        //To Track Screeen
        AppController.getInstance().trackScreenView("Change Password Screen");
    }

    //Go to main screen when deactivating, otherwise to the set lock screen
    public void goToVerfyPasswordScreen() {
        if (isFromToDeActivate == 1) {
            Intent main_screen = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP drops any activities above an existing instance of the target, and finish
            // removes this screen so back cannot return to the check.
            main_screen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main_screen);
            finish();
        } else {
            Intent set_lock_screen = new Intent(getApplicationContext(), SetLockActivity.class);
            set_lock_screen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(set_lock_screen);
            finish();
        }
    }

    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            // A wrong PIN only shows a toast; nothing is navigated or saved.
            if (CorrectPattern.equals(pin)) {
                goToVerfyPasswordScreen();
                Log.d(TAG, "Pin complete");
            } else {
                Toast.makeText(getApplicationContext(), "Password doesn't matched with old password", Toast.LENGTH_SHORT).show();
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
}
