/*
 * Starts ServiceContact when a call begins, giving the service intent the action "in" when an
 * incoming call starts ringing and "out" for a new outgoing call. Any other broadcast, and a
 * phone-state change to a state other than ringing, starts nothing.
 */
package com.sydatra.icontact.iphonex.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.sydatra.icontact.iphonex.service.ServiceContact;

public class ReceiverPhone extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // An intent with no action matches neither branch, so it is dropped before any string
        // comparison.
        if(action==null){
            return;
        }
        Intent serviceIntent;
        if (action.equals("android.intent.action.PHONE_STATE")) {

            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            // Phone-state broadcasts also arrive for off-hook and idle. Only ringing counts as an
            // incoming call, so answering or hanging up does not start the service again.
            if (!phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                return;
            }

            serviceIntent = new Intent(context, ServiceContact.class);
            serviceIntent.setAction("in");

        } else {

            if (!action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                return;
            }

            serviceIntent = new Intent(context, ServiceContact.class);
            serviceIntent.setAction("out");
        }
        context.startService(serviceIntent);
    }
}
