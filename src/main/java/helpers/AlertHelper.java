/*
 * Builds the alert notifications and texts from a push bundle's string extras: id, url, hazard,
 * title, instructions, place and lang. init stores the application context that localized later
 * reads for the cached language, and on API 26 and above it creates the two alert channels. The
 * hazard id parsed from the bundle is the PendingIntent request code, so each hazard has its own
 * intents and a repeat of the same id replaces their extras.
 */
package helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import compat.CompatHelper;

import online.jalronex.govhub.AlertActivity;
import online.jalronex.govhub.R;

/** Alert channels, texts and notifications shared by the push handler, the siren and the alert screen. */
public class AlertHelper {
    /**
     * Package-private so ActionClickListener can use it as its fallback link; it is also the tap
     * target when a bundle has no url.
     */
    static final String BASE_URL = "https://portal.example/govhub/";
    /**
     * Null until init runs; localized then skips the cached language and goes by the bundle's lang
     * or English.
     */
    static Context app;

    // Keeps the application context and creates the alert channels from API 26.
    public static void init(Context context) {
        app = context.getApplicationContext();
        // Channels only exist from API 26; older releases build notifications without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        if (nm == null) return;
        // Creating a channel whose id already exists keeps its current settings, so a changed
        // importance or sound here only reaches a new channel id.
        nm.createNotificationChannel(new NotificationChannel("gh_alerts_v1", "Alerts",
                NotificationManager.IMPORTANCE_HIGH));
        NotificationChannel emergency = new NotificationChannel("gh_emergency_v1", "Emergency alerts",
                NotificationManager.IMPORTANCE_HIGH);
        emergency.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        emergency.setBypassDnd(true);
        emergency.enableVibration(true);
        emergency.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
        nm.createNotificationChannel(emergency);
    }

    // The tap opens the bundle's url, or the portal, in the browser; the id keeps taps apart.
    public static PendingIntent contentIntent(Context context, Bundle b) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(b.getString("url", BASE_URL)));
        // FLAG_UPDATE_CURRENT swaps in the newest url when two alerts share a hazard id;
        // FLAG_IMMUTABLE keeps the receiver from filling in the intent.
        return PendingIntent.getActivity(context, hazardId(b), i,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A missing, non-numeric or out-of-range id gives 0: a null id makes parseInt throw
     * NumberFormatException, as do "12a" and "3000000000", so all such alerts share id 0.
     */
    public static int hazardId(Bundle b) {
        try {
            return Integer.parseInt(b.getString("id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Notification buildNotification(Context context, Bundle b, String channelId, boolean full) {
        // The alert screen receives every extra of the push, and NEW_TASK lets it start from a
        // service context.
        Intent i = new Intent(context, AlertActivity.class).putExtras(b)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, hazardId(b), i,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Below API 26 the channel id is ignored.
        Notification.Builder nb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? CompatHelper.createBuilder(context, channelId)
                : new Notification.Builder(context);
        nb.setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(headline(b))
                .setContentText(b.getString("title", ""))
                .setStyle(new Notification.BigTextStyle().bigText(instructions(b)))
                .setCategory(Notification.CATEGORY_ALARM)
                .setColor(0xFFB3121F)
                .setContentIntent(pi);
        // When full is set, the intent a tap would send also opens the alert screen at once, as
        // the siren service asks when the push has full "1".
        if (full) nb.setFullScreenIntent(pi, true);
        return nb.build();
    }

    // Tagalog when the alert says so, or, without a language, when the last alert did.
    public static String localized(Bundle b, String en, String tl) {
        String lang = b.getString("lang");
        // The cached language only applies when the bundle has no lang key, so an explicit "en"
        // wins over a cached "tl".
        if (lang == null && app != null)
            lang = app.getSharedPreferences("gh_alerts", Context.MODE_PRIVATE).getString("lang", null);
        return "tl".equals(lang) ? tl : en;
    }

    public static String headline(Bundle b) {
        String hazard = b.getString("hazard");
        // The hazard name is upper-cased as it comes, e.g. "flood" gives "FLOOD"; only the
        // fallback word depends on the language.
        return hazard != null ? hazard.toUpperCase() : localized(b, "EMERGENCY", "EMERHENSIYA");
    }

    public static String subtitle(Bundle b) {
        return b.getString("place", "");
    }

    public static String instructions(Bundle b) {
        String text = b.getString("instructions");
        // Only a missing key falls back to the fixed line; an empty string is kept.
        return text != null ? text : localized(b,
                "Stay calm and follow the instructions of the authorities.",
                "Manatiling kalmado at sundin ang mga awtoridad.");
    }
}
