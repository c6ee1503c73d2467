/*
 * Creates and describes the chat channel and starts the siren service, all with calls that exist
 * only from API 26.
 */
package helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/** The chat channel and the start of the siren service, API 26 and above. */
public class NotificationChannels {

    public static NotificationChannel createChatChannel() {
        return new NotificationChannel("gh_chat", "Chat", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configure(NotificationChannel ch) {
        ch.setDescription("Messages from GovHub chat rooms");
        ch.enableVibration(true);
    }

    public static void startSirenService(Context context, Intent intent) {
        // The started service must call startForeground soon after; SirenService does so for its
        // SIREN_START action.
        context.startForegroundService(intent);
    }
}
