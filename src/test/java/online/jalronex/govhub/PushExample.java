/*
 * Runs one push built from the command line through AlertMessagingService and prints what it
 * produced: each active notification with its id, channel, title, text and whether it opens full
 * screen, then every service and activity start that Robolectric recorded.
 */
package online.jalronex.govhub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import T0.u_2;

/**
 * Plays the push server's part: every system property push.KEY becomes data key KEY of one data
 * message, handed to the app as the push library would. Run it with
 * mvn -q test -Dtest=PushExample -Dpush.type=notify -Dpush.title=Hello -Dpush.body=World
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void deliver() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        // substring(5) drops the five characters of "push.", so push.title=Hello becomes
        // title=Hello; other properties are ignored and every value is a string.
        for (String key : System.getProperties().stringPropertyNames())
            if (key.startsWith("push.")) data.putString(key.substring(5), System.getProperty(key));
        Robolectric.buildService(AlertMessagingService.class).create().get().c(new u_2(data));
        // Idling the main looper runs work the push posted there before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (StatusBarNotification s : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = s.getNotification();
            System.out.println("notification " + s.getId() + " on " + n.getChannelId()
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (n.fullScreenIntent != null ? " (full screen)" : ""));
        }
        // Each call takes the next recorded start off the queue, so the loop ends once the queue
        // is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            System.out.println("service started: " + i.getComponent().getShortClassName() + " " + i.getAction());
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("activity started: " + i);
    }
}
