/*
 * Drives ServiceContact through call-state changes on the shadow TelephonyManager, and reads the
 * windows the service adds through the shadow WindowManager. find, text and click search every
 * added window. Each test must call start() before windows(), because windows() reads the service
 * field that start() sets. The last test feeds intents straight to ReceiverPhone, then checks both
 * the service intents it starts and that the manifest routes the broadcasts to it.
 */
package com.sydatra.icontact.iphonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydatra.icontact.iphonex.broadcase.ReceiverPhone;
import com.sydatra.icontact.iphonex.service.ServiceContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import unnamed.CallWindowPolicy;

/** The call windows of ServiceContact, and ReceiverPhone starting it. */
@RunWith(RobolectricTestRunner.class)
public class CallWindowsTest {

    private ShadowTelephonyManager phone;
    private ServiceContact service;

    @Before
    public void setUp() {
        Device.register();
        Device.addContact("Anna Berg", null, "555-0101");
        // Each setCallState below reports a new call state, with the given number, to whatever
        // listens on this TelephonyManager.
        phone = shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void ringingShowsTheCallerThenInCallThenCallEndAndRemoval() {
        start();
        // The number has no dash, while the contact was stored as "555-0101", so the name appears
        // only if matching ignores separators.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
        assertEquals("Anna Berg", text(R.id.tv_phone_in));
        assertEquals(1, windows().size());

        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550101");
        assertEquals("Anna Berg", text(R.id.tv_phone));
        assertEquals("Calling...", text(R.id.tv_type));
        assertEquals(1, windows().size());

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals("Call End", text(R.id.tv_type));
        // The window lingers after the call ends. It is still present after 1400 ms of idle time
        // and gone after another 100 ms, so the removal delay lies between 1400 and 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(1, windows().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void outgoingCallShowsInCallWindowAndMuteAndSpeakerAreRestoredAtTheEnd() {
        start();
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5559999");
        assertEquals("Calling...", text(R.id.tv_type));
        AudioManager audio = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
        click(R.id.im_mute);
        click(R.id.im_speaker);
        // Both toggles change the real AudioManager state. Ending the call must switch both back
        // and reset the mute icon to sel_mute.
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
        ImageView mute = (ImageView) find(R.id.im_mute);

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(audio.isMicrophoneMute() || audio.isSpeakerphoneOn());
        assertEquals(R.drawable.sel_mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void windowsObeyTheShowSettings() {
        CallWindowPolicy store = new CallWindowPolicy(Device.app());
        // The settings are written before start(), so they are in place before the first call
        // state arrives.
        store.setShowIncoming(false);
        store.setShowOutgoing(false);
        start();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550101");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void buttonsAnswerHideAndOpenTheApp() {
        start();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
        click(R.id.im_start_call_in);
        // Answering is observed as an ACTION_MEDIA_BUTTON broadcast, expected at index 1 of the
        // broadcasts recorded so far.
        assertEquals(Intent.ACTION_MEDIA_BUTTON, shadowOf(Device.app()).getBroadcastIntents().get(1).getAction());
        click(R.id.im_end_call_in);

        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550101");
        click(R.id.im_contact);
        assertTrue(windows().isEmpty());
        Intent open = Device.nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void receiverStartsTheServiceForRingingAndOutgoingCallsOnly() {
        // Each row holds an action, an EXTRA_STATE value, and the expected action of the started
        // service intent, where null means nothing starts. Ringing gives "in" and an outgoing call
        // gives "out"; idle and boot start nothing.
        String[][] cases = {
                {"android.intent.action.PHONE_STATE", TelephonyManager.EXTRA_STATE_RINGING, "in"},
                {"android.intent.action.PHONE_STATE", TelephonyManager.EXTRA_STATE_IDLE, null},
                {"android.intent.action.NEW_OUTGOING_CALL", null, "out"},
                {"android.intent.action.BOOT_COMPLETED", null, null}};
        for (String[] c : cases) {
            new ReceiverPhone().onReceive(Device.app(), new Intent(c[0]).putExtra(TelephonyManager.EXTRA_STATE, c[1]));
            // getNextStartedService consumes the intent, so each case sees only the start its own
            // broadcast caused.
            Intent started = shadowOf(Device.app()).getNextStartedService();
            if (c[2] == null) {
                assertNull(started);
            } else {
                assertEquals(c[2], started.getAction());
                assertEquals(ServiceContact.class.getName(), started.getComponent().getClassName());
            }
        }
        // i takes 0 and 2, the PHONE_STATE and NEW_OUTGOING_CALL rows. setPackage limits the query
        // to this app's manifest receivers.
        for (int i = 0; i < 3; i += 2) {
            Intent broadcast = new Intent(cases[i][0]).setPackage(Device.app().getPackageName());
            assertEquals(ReceiverPhone.class.getName(),
                    Device.app().getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name);
        }
    }

    private void start() {
        service = Robolectric.setupService(ServiceContact.class);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View find(int id) {
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        throw new AssertionError("no window shows " + id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void click(int id) {
        find(id).performClick();
        // Idling the main looper runs whatever the click posted before the next assertion.
        Device.idle();
    }
}
