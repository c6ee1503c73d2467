package online.jalronex.govhub;

import com.google.firebase.messaging.FirebaseMessaging;

import helpers.AlertHelper;

import x0.i_2;
import x0.j_2;
import x0.p_2;

import y0.f_2;

public class Application extends android.app.Application {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        AlertHelper.init(this);
        // Any Throwable in the messaging setup is swallowed, so a failure here never stops the
        // application from starting. AlertHelper is initialised before this, so it is ready either
        // way.
        try {
            // Skip the messaging setup when no Firebase app is available.
            if (f_2.b().isEmpty() && f_2.f(this) == null) return;
            FirebaseMessaging instance;
            synchronized (FirebaseMessaging.class) {
                instance = FirebaseMessaging.getInstance(f_2.c());
            }
            // Run the task on the instance's executor and attach the listener to its result.
            i_2 completion = new i_2();
            // The listener is attached to the completion's task, so it runs once the work
            // submitted to the instance executor completes that task.
            B0.i_2 fetchTask = new B0.i_2(instance, completion, 6);
            instance.f.execute(fetchTask);
            p_2 task = completion.a;
            TokenTaskListener listener = new TokenTaskListener(10, this);
            task.c(j_2.a, listener);
        } catch (Throwable ignored) {
        }
    }
}
