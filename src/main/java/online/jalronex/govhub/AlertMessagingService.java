package online.jalronex.govhub;

import compat.CompatHelper;
import compat.TokenUploader;

import T0.u_2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;

import helpers.AlertHelper;
import helpers.NotificationChannels;

import java.util.Map;

/**
 * Handles data pushes: chat messages, general notifications, hazard alerts and
 * hazard clears.
 */
public class AlertMessagingService extends FirebaseMessagingService {

    @Override
    public final void c(u_2 m) {
        // Build the data map from the message bundle once, skipping Firebase's own keys.
        if (m.b == null) {
            // The map is built once and cached on the message, so later reads reuse it. Values
            // that are not strings are dropped.
            ArrayMap<String, String> d = new ArrayMap<>(0);
            for (String k : m.a.keySet()) {
                Object v = m.a.get(k);
                if (!(v instanceof String)) continue;
                if (k.startsWith("google.") || k.startsWith("gcm.")
                        || k.equals("from") || k.equals("message_type")
                        || k.equals("collapse_key")) continue;
                d.put(k, (String) v);
            }
            m.b = d;
        }
        ArrayMap<String, String> data = m.b;
        if (data != null && "chat".equals(data.get("type"))) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm == null) return;

            boolean helpReq = "1".equals(data.get("help"));
            // Notification channels exist only from API 26, so they are created there; older
            // releases build without a channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AlertHelper.init(this);
                NotificationChannel ch = NotificationChannels.createChatChannel();
                NotificationChannels.configure(ch);
                nm.createNotificationChannel(ch);
            }

            Bundle d = new Bundle();
            for (Map.Entry<String, String> e : data.entrySet())
                d.putString(e.getKey(), e.getValue());
            // Help requests go to the alerts channel and get a red accent; ordinary chat goes to
            // the chat channel.
            String channelId = helpReq ? "gh_alerts_v1" : "gh_chat";
            // One notification id per chat room, so messages of different rooms don't
            // replace each other.
            int notifId = 9000;
            // A room that is missing or not numeric leaves 9000. Room 42 gives notifId 9042 and an
            // "id" extra of "2042". A negative room gives a negative remainder and an id below
            // 9000.
            try { notifId += Integer.parseInt(data.get("room")) % 100000; } catch (Exception ignored) {}
            d.putString("id", String.valueOf(notifId - 7000));
            // A relative url is resolved against the base URL.
            String chatUrl = data.get("url");
            // Any url already starting with "http" is passed on unchanged.
            if (chatUrl != null && !chatUrl.startsWith("http")) {
                chatUrl = "https://portal.example/govhub/" + chatUrl;
                d.putString("url", chatUrl);
            }
            Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? CompatHelper.createBuilder(this, channelId)
                    : new Notification.Builder(this);
            b.setSmallIcon(R.drawable.ic_notify)
                    .setContentTitle(data.get("title"))
                    .setContentText(data.get("body"))
                    .setStyle(new Notification.BigTextStyle().bigText(data.get("body")))
                    .setAutoCancel(true)
                    .setContentIntent(AlertHelper.contentIntent(this, d));
            if (helpReq) b.setColor(0xFFD92D3A); // red accent for help messages
            nm.notify(notifId, b.build());
            return;
        }
        if (data != null && "notify".equals(data.get("type"))) {
            // Generic "title + message" notification.
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm == null) return;
            AlertHelper.init(this);
            boolean high = "1".equals(data.get("high")) || "otp".equals(data.get("kind"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel ch = CompatHelper.createChannel();
                CompatHelper.configureChannel(ch);
                nm.createNotificationChannel(ch);
            }
            String title = data.get("title") != null ? data.get("title") : "GovHub Batangas";
            String body  = data.get("body") != null ? data.get("body") : "";
            Bundle nd = new Bundle();
            // OTP notifications share one fixed id, so a new code replaces the old one;
            // others get an id derived from the tag, or from the text when untagged.
            int notifId;
            String tag = data.get("tag") != null ? data.get("tag") : "";
            // The OTP id 8999 sits just above the range of derived ids. hash % 900 lies in
            // -899..899, so after abs the derived ids are 8000..8899. Different keys can still
            // collide in those 900 slots.
            if ("gh-otp".equals(tag)) notifId = 8999;
            else {
                String key = tag.isEmpty() ? title + body : tag;
                notifId = 8000 + Math.abs(key.hashCode() % 900);
            }
            nd.putString("id", String.valueOf(notifId - 7000));
            // Resolve a relative url against the base URL; only URLs under the base URL
            // are passed on to the tap intent.
            String u = data.get("url") != null ? data.get("url") : "";
            if (!u.isEmpty() && !u.startsWith("http")) {
                // "/govhub/news" becomes "news" and "/news" becomes "news"; both then resolve to
                // the base URL plus "news".
                if (u.startsWith("/govhub/")) u = u.substring(8);        // already under base
                else u = u.replaceFirst("^/", "");                       // relative to base
                u = "https://portal.example/govhub/" + u;
            }
            // An absolute URL outside the base is not passed on to the tap intent.
            if (u.startsWith("https://portal.example/govhub/"))
                nd.putString("url", u);
            Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? CompatHelper.createBuilder(this, high ? "gh_alerts_v1" : "gh_general_v1")
                    : new Notification.Builder(this);
            b.setSmallIcon(R.drawable.ic_notify).setContentTitle(title).setContentText(body)
                    .setStyle(new Notification.BigTextStyle().bigText(body))
                    .setAutoCancel(true).setContentIntent(AlertHelper.contentIntent(this, nd))
                    .setColor(0xFF0B2A63);
            // From API 26 importance comes from the channel, so priority is set only on older
            // releases.
            if (high && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) b.setPriority(Notification.PRIORITY_HIGH);
            // OTP notifications are categorized as messages.
            if ("otp".equals(data.get("kind"))) {
                b.setCategory(Notification.CATEGORY_MESSAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) CompatHelper.markAsOtp(b);
            }
            nm.notify(notifId, b.build());
            return;
        }
        if (data != null && "hazard_clear".equals(data.get("type"))) {
            // The hazard was cleared: stop its siren, close its alert screen and cancel
            // its notification. Everything is keyed by hazard id.
            Bundle cd = new Bundle();
            // A missing id becomes "0", and the result is parsed the same way a hazard alert's id
            // is.
            cd.putString("id", data.get("id") == null ? "0" : data.get("id"));
            int hid = AlertHelper.hazardId(cd);
            if (SirenService.currentHazardId == hid) SirenService.stop(this, hid);
            // The id is checked again on the UI thread, where a newer hazard may have replaced the
            // one shown.
            Activity running = AlertActivity.current;
            if (running != null && AlertActivity.activeHazardId == hid)
                running.runOnUiThread(() -> { if (AlertActivity.activeHazardId == hid) running.finish(); });
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Hazard notifications are posted with the hazard id as notification id, so the same
            // id cancels them here.
            if (nm != null) nm.cancel(hid);
            return;
        }
        if (data != null && "hazard".equals(data.get("type"))) {
            AlertHelper.init(this);
            Bundle hd = new Bundle();
            for (Map.Entry<String, String> e : data.entrySet())
                hd.putString(e.getKey(), e.getValue());
            // Remember the language of the alert.
            if ("tl".equals(data.get("lang")) || "en".equals(data.get("lang")))
                getSharedPreferences("gh_alerts", MODE_PRIVATE).edit().putString("lang", data.get("lang")).apply();
            boolean sirenFlag = "1".equals(data.get("siren"));
            boolean full = "1".equals(data.get("full"));
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm == null) return;
            // Without the siren or full-screen flag only a plain alert notification is posted.
            if (!sirenFlag && !full) {
                // The notification id is the hazard id, which lets a later hazard_clear cancel
                // this notification.
                nm.notify(AlertHelper.hazardId(hd), AlertHelper.buildNotification(this, hd, "gh_alerts_v1", false));
                return;
            }
            try {
                Intent si = new Intent(this, SirenService.class)
                        .setAction("online.jalronex.govhub.SIREN_START").putExtras(hd);
                // From API 26 the service is started through a helper, and older releases use
                // startService. Any exception from the start falls through to the catch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    NotificationChannels.startSirenService(this, si);
                else startService(si);
            } catch (Exception e) {
                // Service couldn't be started: post the notification on the emergency
                // channel instead.
                nm.notify(AlertHelper.hazardId(hd), AlertHelper.buildNotification(this, hd, "gh_emergency_v1", full));
            }
        }
    }

    @Override
    public final void d(String token) {
        // Cache the token, then hand it to a background task.
        getSharedPreferences("gh_alerts", MODE_PRIVATE).edit().putString("fcm", token).apply();
        if (token != null && !token.isEmpty())
            new Thread(new TokenUploader(this, token, 10)).start();
    }
}
