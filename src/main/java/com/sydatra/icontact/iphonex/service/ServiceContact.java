/*
 * Draws full-screen call windows over other apps while a phone call is active. onCreate builds an
 * incoming window and an in-call window that share one set of layout params, wires their buttons
 * and registers a call-state listener, and that listener then drives the display. On ringing it
 * shows the incoming window with the caller's name, off-hook shows the in-call window, and idle
 * shows an end message and hides both windows after a delay. The incomingState and outgoingState
 * fields record whether each view is currently added, so addView and removeView run once per
 * showing. Button taps end or answer the call through system hooks, toggle mute and speaker, or
 * drop the windows.
 */
package com.sydatra.icontact.iphonex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sydatra.icontact.iphonex.MainActivity;
import com.sydatra.icontact.iphonex.R;
import com.sydatra.icontact.iphonex.custom.TextIOS;

import java.lang.reflect.Method;

import unnamed.ContactNameResolver;
import unnamed.CallWindowPolicy;

public class ServiceContact extends Service implements View.OnClickListener {

    /**
     * A window's state equals visibleState only while its view is added; it starts at 0 and the
     * code writes 2 after removal, so any other value means not added.
     */
    private final int visibleState = 1;
    private final int hiddenState = 0;
    /**
     * Sent as the "state" extra of the headset-plug broadcast in simulateHeadsetPlug.
     */
    private final int activeState = 1;
    /**
     * The last call state seen, which lets an OFFHOOK event tell an answered incoming call
     * (previous RINGING) from an outgoing one.
     */
    private int callState;
    private int incomingState;
    private int outgoingState;
    private PhoneStateListener phoneListener;
    private WindowManager windowManager;
    private TelephonyManager telephonyManager;
    private View incomingView;
    private View outgoingView;
    private WindowManager.LayoutParams layoutParams;
    private AudioManager audioManager;
    private TextIOS incomingNumberView;
    private TextIOS outgoingNumberView;
    private TextIOS callStatusView;
    /**
     * speakerOn and micEnabled mirror what this service last set on AudioManager; hideCallWindows
     * resets both so the next call starts with the speaker off and the mic live.
     */
    private boolean speakerOn;
    private boolean micEnabled = true;
    private ImageView muteIcon;
    private ImageView speakerIcon;
    private CallWindowPolicy callPolicy;
    /**
     * Resolved during RINGING and reused on OFFHOOK, so an answered call shows the same name
     * without a second lookup.
     */
    private String callerName;
    private Handler handler;
    /**
     * Posted by showCallEnded and cancelled in onDestroy.
     */
    private Runnable hideTask = new HideCallTask();

    public ServiceContact() {
    }

    private void initAudio() {
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The audio mode is set to in-call once, when the service is created, not per call.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    private void setMicMuted(boolean muted) {
        audioManager.setMicrophoneMute(muted);
    }

    /**
     * Reaches a hidden telephony method by reflection. Returns false if any step throws, for
     * example when the method is absent or access is refused. onClick then hides the windows.
     */
    private boolean endCall(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The lookup uses the runtime class of the manager, because getDeclaredMethod only
            // finds methods declared in that exact class.
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
            m.invoke(telephonyService); // invoke endCall()
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void initOutgoingView() {
        // These views come from the in-call layout, and every button on it reports to this
        // service's onClick.
        outgoingNumberView = outgoingView.findViewById(R.id.tv_phone);
        callStatusView = outgoingView.findViewById(R.id.tv_type);

        muteIcon = outgoingView.findViewById(R.id.im_mute);
        muteIcon.setOnClickListener(this);
        outgoingView.findViewById(R.id.im_keypad).setOnClickListener(this);
        speakerIcon = outgoingView.findViewById(R.id.im_speaker);
        speakerIcon.setOnClickListener(this);
        outgoingView.findViewById(R.id.im_add).setOnClickListener(this);
        outgoingView.findViewById(R.id.im_facetime).setOnClickListener(this);
        outgoingView.findViewById(R.id.im_contact).setOnClickListener(this);
        outgoingView.findViewById(R.id.im_end_call).setOnClickListener(this);
    }

    private void initIncomingView() {
        incomingNumberView = incomingView.findViewById(R.id.tv_phone_in);
        incomingView.findViewById(R.id.im_end_call_in).setOnClickListener(this);
        incomingView.findViewById(R.id.im_start_call_in).setOnClickListener(this);
    }

    private void createWindowViews() {

        // Inflated with no parent because the views are attached straight to the WindowManager
        // later, not to a view tree.
        incomingView = LayoutInflater.from(this).inflate(R.layout.view_in, null);
        outgoingView = LayoutInflater.from(this).inflate(R.layout.view_out, null);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // One LayoutParams object serves both windows: full screen, a system overlay window type,
        // and a translucent pixel format.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = 1000;
        layoutParams.format = PixelFormat.TRANSLUCENT;
    }

    private void startPhoneListener() {
        phoneListener = new CallStateListener();
        // After this call, onCallStateChanged of CallStateListener fires on each call-state
        // change; telephonyManager must already be set, which onCreate does first.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void showIncomingWindow() {
        // The state check stops the same view from being added twice, which WindowManager rejects
        // with an exception; the policy can also keep the window from showing at all.
        if (incomingState != visibleState && callPolicy.isShowIncoming()) {
            incomingState = visibleState;
            windowManager.addView(incomingView, layoutParams);
        }
    }

    private void showOutgoingWindow() {
        if (outgoingState != visibleState && callPolicy.isShowOutgoing()) {
            outgoingState = visibleState;
            windowManager.addView(outgoingView, layoutParams);
        }
    }

    private void showCallEnded() {
        // callStatusView is in the in-call layout, so the text is set even when that window was
        // never shown; 1500 ms later hideTask removes both windows.
        callStatusView.setText("Call End");
        handler.postDelayed(hideTask, 1500);
    }

    /**
     * Removes whichever window is showing, and restores the speaker and mic, with their icons, so
     * the next call starts with the speaker off and the mic live. The mic restore runs even when no
     * window was visible.
     */
    private void hideCallWindows() {
        if (incomingState == visibleState) {
            // Marks the window as removed so a later hide or removal skips it.
            incomingState = 2;
            windowManager.removeView(incomingView);
        }
        if (outgoingState == visibleState) {
            outgoingState = 2;
            if (speakerOn) {
                speakerOn = false;
                speakerIcon.setImageResource(R.drawable.sel_speaker);
                audioManager.setSpeakerphoneOn(false);
            }
            windowManager.removeView(outgoingView);
        }
        if (!micEnabled) {
            micEnabled = true;
            muteIcon.setImageResource(R.drawable.sel_mute);
            setMicMuted(false);
        }
    }

    private void answerCall() {
        // The headset-plug broadcast goes out before the headset-hook key event that asks for the
        // ringing call to be answered.
        simulateHeadsetPlug();
        Intent ansIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        ansIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        // Only receivers holding the CALL_PRIVILEGED permission receive this ordered broadcast.
        sendOrderedBroadcast(ansIntent, "android.permission.CALL_PRIVILEGED");
    }

    private void simulateHeadsetPlug() {
        Intent headsetPlugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
        headsetPlugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        headsetPlugIntent.putExtra("state", activeState);
        sendOrderedBroadcast(headsetPlugIntent, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
       // Returning null refuses binding, so the service is used only in its started form.
       return null;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_end_call:
            case R.id.im_end_call_in:
                // Where the hidden method can't end the call, the windows are removed, so that the
                // phone's own call screen can end it.
                if (!endCall(this)) {
                    hideCallWindows();
                }
                break;
            case R.id.im_start_call_in:
                // If answering throws, the incoming window is removed so the system's own call
                // screen is reachable.
                try {
                    answerCall();
                } catch (Exception e) {
                    if (incomingState == visibleState) {
                        incomingState = 2;
                        windowManager.removeView(incomingView);
                    }
                }
                break;
            case R.id.im_facetime:
                hideCallWindows();
                break;
            // No break: im_contact falls through to im_add, so both hide the windows and bring
            // MainActivity up in a new task.
            case R.id.im_contact:

            case R.id.im_add:
                hideCallWindows();
                Intent startMain = new Intent(this, MainActivity.class);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                break;
            case R.id.im_keypad:
                hideCallWindows();
                break;
            case R.id.im_mute:
                // The flag flips and the mic mute is set to its negation: enabled true becomes
                // false, setMicrophoneMute(true) runs, and sel_mute_enable is shown.
                micEnabled = !micEnabled;
                if (micEnabled) {
                    muteIcon.setImageResource(R.drawable.sel_mute);
                    setMicMuted(!micEnabled);
                } else {
                    muteIcon.setImageResource(R.drawable.sel_mute_enable);
                    setMicMuted(!micEnabled);
                }
                break;
            case R.id.im_speaker:
                // Same pattern for the speaker: speakerOn flips, and the icon and speakerphone
                // follow the new value.
                speakerOn = !speakerOn;
                if (speakerOn) {
                    speakerIcon.setImageResource(R.drawable.sel_speaker_enable);
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    speakerIcon.setImageResource(R.drawable.sel_speaker);
                    audioManager.setSpeakerphoneOn(false);
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: the views must exist before their children are looked up, and handler,
        // callPolicy and telephonyManager must all be set before the listener can fire.
        createWindowViews();
        initIncomingView();
        initOutgoingView();
        handler = new Handler();
        callPolicy = new CallWindowPolicy(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        startPhoneListener();
        initAudio();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed first, so no state change can show a window after the final
        // hide.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        handler.removeCallbacks(hideTask);
        hideCallWindows();
    }

    class HideCallTask implements Runnable {
        @Override
        public void run() {
            hideCallWindows();
            // Removing this task also drops any other pending post of it, for example a second one
            // left by a repeated IDLE event.
            handler.removeCallbacks(this);
        }
    }

    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);

            switch (state) {

                case TelephonyManager.CALL_STATE_RINGING:
                    callState = TelephonyManager.CALL_STATE_RINGING;
                    showIncomingWindow();
                    // The window is shown before the name lookup; a null or empty result falls
                    // back to the raw number.
                    callerName = ContactNameResolver.getContactName(ServiceContact.this, phoneNumber);
                    if (callerName == null || callerName.isEmpty()) {
                        callerName = phoneNumber;
                    }
                    incomingNumberView.setText(callerName);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // The end message and the delayed hide run before callState becomes IDLE, on
                    // every IDLE event, including the first one delivered at registration.
                    showCallEnded();
                    callState = TelephonyManager.CALL_STATE_IDLE;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Any OFFHOOK not preceded by RINGING is treated as an outgoing call, and the
                    // name is resolved from the number given with the event.
                    if (callState != TelephonyManager.CALL_STATE_RINGING) {
                        String name = ContactNameResolver.getContactName(ServiceContact.this, phoneNumber);
                        if (name == null) {
                            name = phoneNumber;
                        } else if (name.isEmpty()) {
                            name = phoneNumber;
                        }
                        outgoingNumberView.setText(name);
                    } else {
                        // For an answered incoming call, the stored name is reused and the
                        // incoming window is removed before the in-call window is added.
                        outgoingNumberView.setText(callerName);
                        if (incomingState == visibleState) {
                            incomingState = 2;
                            windowManager.removeView(incomingView);
                        }
                    }
                    showOutgoingWindow();
                    // Set on every OFFHOOK; showCallEnded overwrites it when the call goes idle.
                    callStatusView.setText("Calling...");
                    break;
            }
        }
    }
}
