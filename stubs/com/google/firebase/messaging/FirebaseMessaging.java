package com.google.firebase.messaging;

import V0.c_2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import y0.f_2;

/**
 * Stand-in for the push library's entry point: one instance per app, with the executor f on
 * which the token is fetched and the shared token store k.
 */
public class FirebaseMessaging {
    public static final c_2 k = new c_2();
    private static final Map<f_2, FirebaseMessaging> instances = new HashMap<>();

    public final Executor f = Executors.newSingleThreadExecutor();
    public final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance(f_2 app) {
        return instances.computeIfAbsent(app, a -> new FirebaseMessaging(a.context));
    }
}
