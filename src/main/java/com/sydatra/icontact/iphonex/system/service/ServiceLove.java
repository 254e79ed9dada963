/*
 * START_STICKY asks the system to recreate the service after killing it, so it stays running until
 * it is stopped.
 */
package com.sydatra.icontact.iphonex.system.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started beside ServiceContact and kept running; it does no work of its own and can't be bound.
 */
public class ServiceLove extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }
}
