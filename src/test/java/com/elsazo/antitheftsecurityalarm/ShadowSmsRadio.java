/*
 * Stands in for SmsManager in every test so SimTest can send long texts. divideMessage cuts fixed
 * pieces, and sendMultipartTextMessage passes them to ShadowSmsManager, which keeps them for
 * getLastSentMultipartTextMessageParams.
 */
package com.elsazo.antitheftsecurityalarm;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * The phone's SMS stack, which Robolectric lacks at SDK 35: it splits a text into 153-character
 * parts and takes multipart texts of any length. Every test has it (robolectric.properties), as
 * SmsManager's default instance outlives a single test.
 */
@Implements(SmsManager.class)
public class ShadowSmsRadio extends ShadowSmsManager {
    /**
     * A 320-character text gives pieces of 153, 153 and 14 characters; an empty text gives an
     * empty list.
     */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<String>();
        for (int start = 0; start < text.length(); start += 153) {
            parts.add(text.substring(start, Math.min(text.length(), start + 153)));
        }
        return parts;
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destination, String center, ArrayList<String> parts,
                                            ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
        // Passes through unchanged, so the recording stays ShadowSmsManager's.
        super.sendMultipartTextMessage(destination, center, parts, sent, delivered);
    }
}

