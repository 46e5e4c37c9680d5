/*
 * Covers SIM-change mode end to end. The SIM button in MainActivity stores "SIMCard" and opens the
 * form. Saving the form stores the owner's contacts together with the SIM serial, operator,
 * country code and device id reported by the shadow TelephonyManager, and starts SimChangeService.
 * On a SIM_STATE_CHANGED broadcast, that service acts only when details are saved ("1") and the
 * stored SIM id differs from the phone's. It then opens StopAlarmActivity, texts a stored number
 * with a maps link and posts a mail to the backend. phone() runs before each test to grant
 * permissions and set the telephony values.
 */
package com.elsazo.antitheftsecurityalarm;

import static com.elsazo.antitheftsecurityalarm.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.elsazo.antitheftsecurityalarm.Helper.SessionManager;
import com.elsazo.antitheftsecurityalarm.serviceclass.SimChangeService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimTest {

    /**
     * Holds the backend's outbox, where awaitMails looks for the posted mails.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void phone() {
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The serial the service compares with the stored SIM id; tests store one ending in 9 to
        // act as another SIM.
        shadowOf(telephony).setSimSerialNumber("8991000000000000001");
        shadowOf(telephony).setNetworkOperatorName("Operator");
        shadowOf(telephony).setSimCountryIso("in");
        shadowOf(telephony).setDeviceId("356938035643809");
        // Cleared because the default SmsManager outlives a test, and an earlier test's text would
        // otherwise still be recorded.
        sms().clearLastSentMultipartTextMessageParams();
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private void simChanges() {
        // Broadcasts the state change, then idles so the service's receiver runs before the test
        // asserts.
        Intent change = new Intent("android.intent.action.SIM_STATE_CHANGED");
        app().sendBroadcast(change);
        idle();
    }

    @Test
    public void simModeStoresTheOwnerAndTheSimAndStartsTheWatcher() {
        setLock(0, "123");
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnSimChanged).performClick();
        assertEquals("SIMCard", session().getWhichFunctionIsActivated());
        assertEquals(SimCardChangedActivity.class.getName(), nextStarted().getComponent().getClassName());

        SimCardChangedActivity form = Robolectric.buildActivity(SimCardChangedActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edtOwnerName)).setText("Owner");
        ((EditText) form.findViewById(R.id.edtSmsNumberPrimary)).setText("5550001");
        ((EditText) form.findViewById(R.id.edtSmsNumberSecondary)).setText("5550002");
        ((EditText) form.findViewById(R.id.edtEmailPrimary)).setText("owner@mail.example");
        ((EditText) form.findViewById(R.id.edtEmailSecondary)).setText("friend@mail.example");
        form.findViewById(R.id.btnSaveSimDetails).performClick();

        SessionManager session = session();
        // "1" marks the details as saved; a later test shows that an empty flag keeps the service
        // quiet.
        assertEquals("1", session.getSaveDetail());
        assertEquals("Owner", session.getOwnerName());
        assertEquals("5550002", session.getSMSNumberSecondary());
        assertEquals("friend@mail.example", session.getEmailIdSecondary());
        // These four values come from the telephony settings in phone(), not from the form.
        assertEquals("8991000000000000001", session.getSIMId());
        assertEquals("Operator", session.getOperator());
        assertEquals("in", session.getIosCode());
        assertEquals("356938035643809", session.getImeiNumber());
        assertTrue(startedServices().contains(SimChangeService.class.getName()));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("SIM card details saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherSimMailsAndTextsTheOwnerAndOpensTheAlarm() throws Exception {
        // The arguments run: save flag, owner, primary and secondary numbers, primary and
        // secondary emails, SIM id, then three left empty.
        session().saveSimDetails("1", "Owner", "5550001", "5550002", "owner@mail.example", "", "8991000000000000009", "", "", "");
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled with a last fix at 12.5, -3.25, which appears in the text as
        // maps?q=12.5,-3.25.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(12.5);
        last.setLongitude(-3.25);
        shadowOf(locations).simulateLocation(last);
        HttpServer backend = startBackend(folder.getRoot(), 1);
        try {
            ServiceController<SimChangeService> service = Robolectric.buildService(SimChangeService.class).create();
            simChanges();

            Intent alarm = nextStarted();
            assertEquals(StopAlarmActivity.class.getName(), alarm.getComponent().getClassName());
            assertEquals("SimChange", alarm.getStringExtra("Type"));
            // With both numbers stored, the last recorded text went to the secondary one.
            assertEquals("5550002", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
            assertTrue(String.join("", sms().getLastSentMultipartTextMessageParams().getParts()).contains("maps?q=12.5,-3.25"));
            List<String> mails = awaitMails(folder.getRoot());
            assertTrue(mails.get(0).contains("Your mobile sim changed from this location"));
            assertTrue(mails.get(0).contains("\"ownerName\":\"Owner\""));

            // After destroy, the receiver is gone, so another change starts nothing and sends
            // nothing.
            service.destroy();
            sms().clearLastSentMultipartTextMessageParams();
            simChanges();
            assertNull(nextStarted());
            assertNull(sms().getLastSentMultipartTextMessageParams());
        } finally {
            backend.stop(0);
        }
    }

    @Test
    public void sameSimUnsavedDetailsAndEmptyNumbersSendNothing() {
        Robolectric.buildService(SimChangeService.class).create();
        // Same SIM as the phone: nothing happens.
        session().saveSimDetails("1", "Owner", "5550001", "", "", "", "8991000000000000001", "", "", "");
        simChanges();
        assertNull(nextStarted());
        assertNull(sms().getLastSentMultipartTextMessageParams());

        // A different SIM with an empty save flag also sends nothing.
        session().saveSimDetails("", "Owner", "5550001", "", "", "", "8991000000000000009", "", "", "");
        simChanges();
        assertNull(nextStarted());
        assertNull(sms().getLastSentMultipartTextMessageParams());

        // A different SIM with details saved opens the alarm and texts the primary number when it
        // is the only one stored.
        session().saveSimDetails("1", "Owner", "5550001", "", "", "", "8991000000000000009", "", "", "");
        simChanges();
        assertNotNull(nextStarted());
        assertEquals("5550001", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());

        // With no numbers stored, the alarm still opens but no text is sent.
        session().saveSimDetails("1", "Owner", "", "", "", "", "8991000000000000009", "", "", "");
        sms().clearLastSentMultipartTextMessageParams();
        simChanges();
        assertNotNull(nextStarted());
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }
}
