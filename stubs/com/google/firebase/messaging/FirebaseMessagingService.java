package com.google.firebase.messaging;

import T0.u_2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push library's messaging service: the app overrides c (a data message was
 * received) and d (a new push token).
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void c(u_2 message) {
    }

    public void d(String token) {
    }
}
