package B0;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Stand-in for the push library's background work; index 6 fetches the token and completes the
 * task with it, or with the failure.
 */
public class i_2 implements Runnable {
    private final FirebaseMessaging messaging;
    private final x0.i_2 completion;
    private final int index;

    public i_2(FirebaseMessaging messaging, x0.i_2 completion, int index) {
        this.messaging = messaging;
        this.completion = completion;
        this.index = index;
    }

    @Override
    public void run() {
        if (index != 6) return;
        try {
            completion.setResult(FirebaseMessaging.k.token(messaging.context));
        } catch (RuntimeException e) {
            completion.setException(e);
        }
    }
}
