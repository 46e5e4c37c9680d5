// Stand-in for the com.andrognito.pinlockview library, written for this project from its callers
// (the library is not served by any registry); this is not the library's code.
package com.andrognito.pinlockview;

/** Told about the PIN typed on a PinLockView. */
public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
