/*
 * Walks the lock setup screens in Robolectric. SetLockActivity takes a pattern or PIN and passes
 * it to ReTypePatternActivity in the "conformPassOrPin" extra, with "fromWhich" 0 for a pattern
 * and 1 for a PIN. Only a matching second entry writes the session and opens MainActivity.
 * ChangePasswordActivity must compare against the stored lock before going on: to SetLockActivity
 * when changing, or to MainActivity when the "isFromToDeActivate" extra is 1. nextStarted yields
 * each started intent in turn and gives null when none is left.
 */
package com.elsazo.antitheftsecurityalarm;

import static com.elsazo.antitheftsecurityalarm.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elsazo.antitheftsecurityalarm.materiallockview.MaterialLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Runs the full lifecycle and makes the activity visible. It then idles so posted work settles
     * before the test draws or types.
     */
    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    private static void assertStarted(Class<?> type) {
        assertEquals(type.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * The state a refused entry must leave: the pattern flag unset, an empty stored PIN and no
     * activity started.
     */
    private static void assertNothingSaved() {
        assertFalse(session().getSetPatternType());
        assertEquals("", session().getPatternPin());
        assertNull(nextStarted());
    }

    @Test
    public void setLockSavesAPatternDrawnTwice() {
        SetLockActivity first = show(SetLockActivity.class, null);
        // Dots 1, 2, 3, 6 reach the retype screen as the string "1236", one digit per dot in
        // drawing order.
        drawPattern((MaterialLockView) first.findViewById(R.id.SetLock_pattern), 1, 2, 3, 6);
        Intent retype = nextStarted();
        assertEquals(ReTypePatternActivity.class.getName(), retype.getComponent().getClassName());
        assertEquals("1236", retype.getStringExtra("conformPassOrPin"));
        assertEquals(0, retype.getIntExtra("fromWhich", -1));

        // The intent SetLockActivity started is reused, so the retype screen sees exactly the
        // extras the first screen sent.
        ReTypePatternActivity second = show(ReTypePatternActivity.class, retype);
        drawPattern((MaterialLockView) second.findViewById(R.id.Re_pattern), 1, 2, 3, 6);
        assertTrue(session().getSetPatternType());
        assertEquals(0, session().getPatternType());
        assertEquals("1236", session().getPatternPin());
        assertStarted(MainActivity.class);
        // After saving, the retype screen opens MainActivity and finishes itself.
        assertTrue(second.isFinishing());
    }

    @Test
    public void retypeRefusesADifferentPattern() {
        // Opens the retype screen directly with the extras SetLockActivity would send, so only the
        // comparison is under test.
        Intent intent = new Intent(app(), ReTypePatternActivity.class).putExtra("conformPassOrPin", "1236").putExtra("fromWhich", 0);
        ReTypePatternActivity activity = show(ReTypePatternActivity.class, intent);
        drawPattern((MaterialLockView) activity.findViewById(R.id.Re_pattern), 1, 4, 7);
        assertNothingSaved();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pinIsSavedOnlyWhenTypedTheSameTwice() {
        SetLockActivity first = show(SetLockActivity.class, null);
        // Choosing the PIN radio hides the pattern layout; the test checks this before typing on
        // the PIN pad.
        first.findViewById(R.id.radioPin).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.linearSetPatternLock).getVisibility());
        enterPin(first.findViewById(R.id.SetLock_pin_lock_view), "1234");
        Intent retype = nextStarted();
        assertEquals("1234", retype.getStringExtra("conformPassOrPin"));
        assertEquals(1, retype.getIntExtra("fromWhich", -1));

        ReTypePatternActivity second = show(ReTypePatternActivity.class, retype);
        assertEquals(View.VISIBLE, second.findViewById(R.id.linearRe_PinLock).getVisibility());
        // A wrong second PIN shows a toast and saves nothing, but the screen stays open: the
        // correct PIN is then typed on the same pad.
        enterPin(second.findViewById(R.id.Re_pin_lock_view), "4321");
        assertEquals("Wrong password\nPlease try again.", ShadowToast.getTextOfLatestToast());
        assertNothingSaved();

        enterPin(second.findViewById(R.id.Re_pin_lock_view), "1234");
        assertEquals(1, session().getPatternType());
        assertEquals("1234", session().getPatternPin());
        assertStarted(MainActivity.class);
    }

    @Test
    public void changePasswordChecksTheOldPatternFirst() {
        // A pattern lock "1236" must be stored before the activity is built, because the check
        // reads it from the session.
        setLock(0, "1236");
        ChangePasswordActivity activity = show(ChangePasswordActivity.class, null);
        MaterialLockView pattern = (MaterialLockView) activity.findViewById(R.id.ChangePass_pattern);
        // A prefix of the stored pattern is refused just like any other wrong pattern.
        drawPattern(pattern, 1, 2, 3);
        assertEquals("Pattern doesn't matched with old pattern", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        drawPattern(pattern, 1, 2, 3, 6);
        assertStarted(SetLockActivity.class);
    }

    @Test
    public void disarmNeedsTheOldPin() {
        setLock(1, "1234");
        // With "isFromToDeActivate" set to 1, a correct old PIN opens MainActivity and finishes
        // the screen, rather than going on to SetLockActivity.
        ChangePasswordActivity activity = show(ChangePasswordActivity.class,
                new Intent(app(), ChangePasswordActivity.class).putExtra("isFromToDeActivate", 1));
        View pad = activity.findViewById(R.id.ChangePass_pin_lock_view);
        // The stored lock type 1 makes the screen show its PIN pad.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearPinChangePass).getVisibility());
        enterPin(pad, "4321");
        assertEquals("Password doesn't matched with old password", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        enterPin(pad, "1234");
        assertStarted(MainActivity.class);
        assertTrue(activity.isFinishing());
    }
}
