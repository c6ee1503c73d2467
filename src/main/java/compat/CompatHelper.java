package compat;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** Calls of API 26 and above, kept apart from the code that runs on older releases too. */
public class CompatHelper {

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel("gh_general_v1", "General", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void configureChannel(NotificationChannel ch) {
        ch.setDescription("News and notices from GovHub Batangas");
    }

    // A one-time code expires, so its notification goes away after ten minutes.
    public static void markAsOtp(Notification.Builder b) {
        b.setTimeoutAfter(10 * 60 * 1000L);
    }

    public static void requestDismissKeyguard(KeyguardManager km, Activity activity) {
        km.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {});
    }
}
