/*
 * Collects the first entry of a new lock from one of two panels switched by a radio group: a
 * pattern grid and a four-digit PIN pad. Either input, once finished, calls goToReTypeScreen with
 * the entered value and a type flag. That method hands both to ReTypePatternActivity as extras,
 * and nothing is saved here. The pattern grid is cleared after the hand-off.
 */
package com.elsazo.antitheftsecurityalarm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.elsazo.antitheftsecurityalarm.Helper.BaseActivity;
import com.elsazo.antitheftsecurityalarm.app.AppController;
import com.elsazo.antitheftsecurityalarm.materiallockview.MaterialLockView;

import java.util.List;

/**
 * First entry of a new lock. The user picks a pattern or a 4-digit PIN and enters it once;
 * ReTypePatternActivity then asks for it again and saves it when both entries match.
 */
public class SetLockActivity extends BaseActivity {
    /**
     * Only one of these two panels is visible at a time, because the radio listener sets both on
     * every change.
     */
    LinearLayout linearSetPatternLock, linearSetPinLock;
    RadioGroup radioGroupLockType;
    private MaterialLockView materialLockView;
    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    public static final String TAG = "PinLockView";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock);
        setUpActionBar(R.mipmap.icon, getResources().getString(R.string.title_activity_set_lock));
        AppController.getInstance().trackScreenView("Set Lock Screen");

        linearSetPatternLock = (LinearLayout) findViewById(R.id.linearSetPatternLock);
        linearSetPinLock = (LinearLayout) findViewById(R.id.linearSetPinLock);

        // The pattern panel is shown by default; the radio buttons switch between the two panels.
        radioGroupLockType = (RadioGroup) findViewById(R.id.radioGroupLockType);
        radioGroupLockType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than radioPin, including a cleared selection (-1), shows the
                // pattern panel.
                if (checkedId == R.id.radioPin) {
                    linearSetPatternLock.setVisibility(View.GONE);
                    linearSetPinLock.setVisibility(View.VISIBLE);
                } else {
                    linearSetPatternLock.setVisibility(View.VISIBLE);
                    linearSetPinLock.setVisibility(View.GONE);
                }
            }
        });

        //Pattern start
        materialLockView = (MaterialLockView) findViewById(R.id.SetLock_pattern);
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                Log.e("SetPattern", "Pattern detected");
                // The string uses the grid's 1-9 numbering. For example, an L drawn down the left
                // column and then along the bottom row gives "14789".
                goToReTypeScreen(SimplePattern, 0);
                // Cleared so the grid is empty if the user comes back to this screen.
                materialLockView.clearPattern();
                // The base listener's method is empty, so this call has no effect. The list passed
                // in is a copy, so clearing the grid above did not empty it.
                super.onPatternDetected(pattern, SimplePattern);
            }
        });
        //Pattern end

        //Pin lock screen start
        mPinLockView = (PinLockView) findViewById(R.id.SetLock_pin_lock_view);
        mIndicatorDots = (IndicatorDots) findViewById(R.id.SetLock_indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLockListener(mPinLockListener);
        // With length 4, the library calls onComplete as soon as the fourth digit is entered.
        mPinLockView.setPinLength(4);
        mPinLockView.setTextColor(getResources().getColor(R.color.black));
        //Pin lock screen end
    }

    @Override
    public void onResume() {
        super.onResume();
        //To Track Screeen
        AppController.getInstance().trackScreenView("Set Lock Screen");
    }

    //Open the confirm screen with the first entry; fromWhich 0 = pattern, 1 = pin
    public void goToReTypeScreen(String passOrPin, int fromWhich) {
        // Each call starts a new confirm screen on top of this one, so leaving that screen with
        // back shows this one again.
        Intent intent = new Intent(getApplicationContext(), ReTypePatternActivity.class);
        // The extra key names are the contract with ReTypePatternActivity; renaming one here means
        // that screen must read the new name.
        intent.putExtra("conformPassOrPin", passOrPin);
        intent.putExtra("fromWhich", fromWhich);
        startActivity(intent);
    }

    /**
     * Only onComplete acts; onEmpty and onPinChange just log.
     */
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            Log.d(TAG, "Pin complete");
            goToReTypeScreen(pin, 1);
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
