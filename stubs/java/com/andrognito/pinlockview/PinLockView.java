// Stand-in for the com.andrognito.pinlockview library, written for this project from its callers
// (the library is not served by any registry); this is not the library's code.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A PIN pad: keys 1-9, then an empty cell, 0 and "Del", in a 4x3 grid. When the set length is
 * reached the listener gets onComplete(pin) and the entry starts over empty.
 */
public class PinLockView extends LinearLayout {

    private static final String DELETE = "Del";
    /**
     * The delete key is a plain Button with the text "Del", which the click listener tells apart
     * by its label; the library shows an icon for delete instead.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    private final StringBuilder mPin = new StringBuilder();
    private final List<Button> mKeys = new ArrayList<>();
    private int mPinLength = 4;
    private PinLockListener mListener;
    private IndicatorDots mIndicatorDots;

    private final OnClickListener mKeyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = ((Button) v).getText().toString();
            if (DELETE.equals(key)) {
                if (mPin.length() == 0) {
                    return;
                }
                mPin.deleteCharAt(mPin.length() - 1);
                changed();
                if (mPin.length() == 0 && mListener != null) {
                    mListener.onEmpty();
                }
            } else if (mPin.length() < mPinLength) {
                mPin.append(key);
                changed();
                if (mPin.length() == mPinLength) {
                    String pin = mPin.toString();
                    if (mListener != null) {
                        mListener.onComplete(pin);
                    }
                    mPin.setLength(0);
                    updateDots();
                }
            }
        }
    };

    public PinLockView(Context context) {
        this(context, null);
    }

    /**
     * XML attributes are passed only to super, so a PIN length or key text colour set in layout is
     * ignored and the length stays 4 until setPinLength; the library reads these attributes.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View cell;
            if (KEYS[i].isEmpty()) {
                cell = new View(context);
            } else {
                Button key = new Button(context);
                key.setText(KEYS[i]);
                key.setOnClickListener(mKeyListener);
                mKeys.add(key);
                cell = key;
            }
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        mIndicatorDots = indicatorDots;
        updateDots();
    }

    public void setPinLockListener(PinLockListener listener) {
        mListener = listener;
    }

    public void setPinLength(int pinLength) {
        mPinLength = pinLength;
        updateDots();
    }

    public void setTextColor(int color) {
        for (Button key : mKeys) {
            key.setTextColor(color);
        }
    }

    private void changed() {
        updateDots();
        if (mListener != null) {
            mListener.onPinChange(mPin.length(), mPin.toString());
        }
    }

    private void updateDots() {
        if (mIndicatorDots != null) {
            mIndicatorDots.update(mPinLength, mPin.length());
        }
    }
}
