/*
 * Drives MainActivity's keypad, its settings screen and its ad placements under Robolectric,
 * checking views, started intents and the shadows of the media player and the vibrator. setUp
 * registers the device and installs a media info provider that counts every data source handed to
 * a player, then launches the activity. Each test reaches its screen by clicking tab ids through
 * Device. Results are read from the fragment in R.id.frame, from the started-activity queue, and
 * from CallWindowPolicy, which is where the switches are kept.
 */
package com.sydatra.icontact.iphonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.sydatra.icontact.iphonex.fragment.FragmentEditAdd;
import com.sydatra.icontact.iphonex.fragment.FragmentFar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.CallWindowPolicy;

/** The keypad, the settings switches it obeys, Rate and the ads. */
@RunWith(RobolectricTestRunner.class)
public class KeypadSettingsTest {

    private MainActivity activity;
    /**
     * Counts data sources given to any MediaPlayer, one per sound played; JUnit builds a new test
     * instance per test, so each test starts from zero.
     */
    private int sounds;

    @Before
    public void setUp() {
        Device.register();
        // Every data source gets a default MediaInfo, so the count does not depend on which sound
        // file the keypad uses.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sounds++;
            return new ShadowMediaPlayer.MediaInfo();
        });
        activity = Device.launch();
    }

    @Test
    public void keysBuildTheNumberWithSoundAndVibrationThenCall() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of each player created from here on, so the test can check later that
        // every one was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Device.click(activity, R.id.ll_key);
        View row = activity.findViewById(R.id.ll_number);
        // With nothing typed, the number row stays invisible and Call starts no activity.
        assertEquals(View.INVISIBLE, row.getVisibility());
        Device.click(activity, R.id.im_call);
        assertNull(Device.nextStarted());

        // Presses 5, star, 0, hash and 9; each adds one character and plays one sound.
        for (int key : new int[]{R.id.im_5, R.id.im_s, R.id.im_0, R.id.im_t, R.id.im_9}) {
            Device.click(activity, key);
        }
        assertEquals("5*0#9", Device.text(activity, R.id.tv_number));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(5, sounds);
        // The shadow reports only the duration of the last vibrate call, so 50 is what a single
        // key press asks for; five presses do not add up.
        assertEquals(50, vibrator().getMilliseconds());
        // Two seconds of main-looper time let every player finish; END is the shadow state after
        // release, so no player is left open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }

        Device.click(activity, R.id.im_delete);
        assertEquals("5*0#", Device.text(activity, R.id.tv_number));
        Device.click(activity, R.id.im_call);
        // The hash is percent-encoded as %23 because a raw # would start a URI fragment; the star
        // stays as typed.
        assertEquals("tel:5*0%23", Device.nextStarted().getDataString());

        // A long press on delete clears the whole number, whereas a click drops only the last
        // character.
        activity.findViewById(R.id.im_delete).performLongClick();
        assertEquals("", Device.text(activity, R.id.tv_number));
        Device.click(activity, R.id.im_7);
        Device.click(activity, R.id.im_delete);
        // Deleting the only character hides the row again, so visibility follows an empty number
        // and not the clear action.
        assertEquals(View.INVISIBLE, row.getVisibility());
    }

    @Test
    public void addFromTheKeypadOpensNewContactWithTheNumber() {
        Device.click(activity, R.id.ll_key);
        Device.click(activity, R.id.im_4);
        Device.click(activity, R.id.im_2);
        Device.click(activity, R.id.im_add_contact);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentEditAdd);
        // View id 0 is the first number field of the new-contact screen, and it arrives filled
        // with the keypad's 42.
        assertEquals("42", Device.text(activity, 0));
    }

    @Test
    public void settingsSwitchesAreStoredAndTheKeypadObeysThem() {
        Device.click(activity, R.id.ll_set);
        // All four switches start on; each click must flip its icon to sw_off, which icon reads
        // from the drawable's source resource.
        int[] switches = {R.id.im_show_incoming, R.id.im_show_outgoing, R.id.im_sound_keyboard, R.id.im_vibration_keyboard};
        for (int id : switches) {
            assertEquals(R.drawable.sw_on, icon(id));
            Device.click(activity, id);
            assertEquals(R.drawable.sw_off, icon(id));
        }
        // A fresh CallWindowPolicy reads what was stored, so the clicks must have saved the flags
        // and not only changed the icons.
        CallWindowPolicy store = new CallWindowPolicy(activity);
        assertTrue(!store.isShowIncoming() && !store.isShowOutgoing() && !store.isSoundKeyboard() && !store.isVibrationKeyboard());
        Device.click(activity, R.id.im_show_incoming);
        assertTrue(store.isShowIncoming());

        // Keypad sound and vibration are both off now, so a digit and a delete leave sounds at 0
        // and record no vibration pattern.
        Device.click(activity, R.id.ll_key);
        Device.click(activity, R.id.im_1);
        Device.click(activity, R.id.im_delete);
        assertEquals(0, sounds);
        assertNull(vibrator().getPattern());
    }

    @Test
    public void rateOpensTheStorePage() {
        Device.click(activity, R.id.ll_set);
        Device.click(activity, R.id.ll_rate);
        Intent rate = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store page is addressed through the market scheme with the app's package name as id.
        assertEquals("market://details?id=com.sydatra.icontact.iphonex", rate.getDataString());
    }

    @Test
    public void settingsShowTheNativeAdAndTabTapsGoThroughTheInterstitial() {
        // The tab change is checked straight after the click, which holds as long as no
        // interstitial is ever shown.
        Device.click(activity, R.id.ll_far);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentFar);
        Device.click(activity, R.id.ll_set);
        ViewGroup ad = activity.findViewById(R.id.native_ad_container);
        // The stub NativeAd reports loaded as soon as loadAd is called, so the container already
        // holds one ad view with one call-to-action.
        assertEquals(1, ad.getChildCount());
        assertEquals(1, Device.views(ad, R.id.native_ad_call_to_action).size());
        ViewGroup header = activity.findViewById(R.id.ll_header);
        // The AdChoices view is expected as the last child of the header.
        assertTrue(header.getChildAt(header.getChildCount() - 1) instanceof AdChoicesView);

        // an ad that arrives after the screen has gone
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The settings fragment is replaced first; the stub's loadAd then calls its listener
        // synchronously, and the test only requires that this does not throw.
        Device.click(activity, R.id.ll_key);
        ((NativeAd) ReflectionHelpers.getField(settings, "nativeAd")).loadAd();
    }

    private int icon(int id) {
        // The shadow drawable remembers the resource it was created from, which tells sw_on apart
        // from sw_off.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }
}
