/*
 * Feeds data pushes to AlertMessagingService under Robolectric and checks what comes out: cached
 * and uploaded tokens, notification ids, channels, tap links, the stored language and the siren
 * service. push is shared with AlertActivityTest. The ids the tests expect fall in ranges: 9000
 * plus the room for chat, 9000 for help requests, 8999 for one-time codes, 8000 to 8899 for other
 * notices and the hazard id itself for hazards.
 */
package online.jalronex.govhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToneGenerator;

import T0.u_2;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private android.app.Application app;
    private SharedPreferences prefs;
    private NotificationManager nm;
    private AlertMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("gh_alerts", Context.MODE_PRIVATE);
        nm = app.getSystemService(NotificationManager.class);
        service = Robolectric.buildService(AlertMessagingService.class).create().get();
        // The field is static and outlives each test, so it is reset to 0, no siren.
        SirenService.currentHazardId = 0;
    }

    static void push(AlertMessagingService service, String... keysAndValues) {
        Bundle b = new Bundle();
        // Key, value pairs become string extras of the bundle wrapped in u_2; an odd count throws.
        for (int i = 0; i < keysAndValues.length; i += 2) b.putString(keysAndValues[i], keysAndValues[i + 1]);
        service.c(new u_2(b));
    }

    private Notification posted(int id) {
        // Null when nothing is posted under that id, which the clear checks rely on.
        return shadowOf(nm).getNotification(id);
    }

    private static String tapUrl(Notification n) {
        // The data of the intent a tap would send, that is the resolved link.
        return shadowOf(n.contentIntent).getSavedIntent().getDataString();
    }

    @Test
    public void appStartCachesTheFetchedToken() throws Exception {
        // Waits up to 250 times 20 ms, five seconds, for the token fetched at app start; each pass
        // idles the main looper so a result posted to the main thread is handled.
        for (int i = 0; i < 250 && prefs.getString("fcm", null) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(prefs.getString("fcm", "").length() > 0);
    }

    @Test
    public void newTokenIsCachedAndPostedToThePortal() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port; the handler records method and body and answers
        // 204 with no body (-1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/govhub/api/fcm-token", ex -> {
            received.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes()));
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        try {
            // The base ends in /govhub/ so base plus api/fcm-token hits the context above; commit
            // makes it visible before the upload reads it.
            prefs.edit().putString("base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/govhub/").commit();
            service.d("tok en/1");
            // The token is cached before d returns; only the upload runs on another thread.
            assertEquals("tok en/1", prefs.getString("fcm", null));
            // URL-encoding turns the space into + and the slash into %2F, so "tok en/1" arrives as
            // token=tok+en%2F1; poll waits up to ten seconds for the upload thread.
            assertEquals("POST token=tok+en%2F1", received.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void chatPushPostsPerRoomAndHelpRequestsAsRedAlerts() {
        push(service, "type", "chat", "room", "42", "title", "Ana", "body", "Hello", "url", "chat/42");
        // Room 42 gives id 9000 + 42 = 9042, and the relative url chat/42 is resolved against the
        // portal base.
        Notification chat = posted(9042);
        assertEquals("gh_chat", chat.getChannelId());
        assertEquals("https://portal.example/govhub/chat/42", tapUrl(chat));

        push(service, "type", "chat", "room", "x", "help", "1", "title", "Ben", "body", "Help", "url", "https://other.example/a");
        // A help request from room x goes under 9000 on the alerts channel with its own colour,
        // and keeps its absolute link to another host.
        Notification help = posted(9000);
        assertEquals("gh_alerts_v1", help.getChannelId());
        assertEquals(0xFFD92D3A, help.color);
        assertEquals("https://other.example/a", tapUrl(help));
    }

    @Test
    public void notifyPushReplacesOtpAndFiltersUrls() {
        push(service, "type", "notify", "kind", "otp", "tag", "gh-otp", "body", "Code 1111");
        push(service, "type", "notify", "kind", "otp", "tag", "gh-otp", "body", "Code 2222");
        // Both codes share tag gh-otp and id 8999, so the second replaces the first and one
        // notification remains.
        Notification otp = posted(8999);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("gh_alerts_v1", otp.getChannelId());
        assertEquals(Notification.CATEGORY_MESSAGE, otp.category);
        assertEquals("Code 2222", otp.extras.getString(Notification.EXTRA_TEXT));

        push(service, "type", "notify", "tag", "news", "title", "News", "url", "https://evil.example/govhub/x");
        push(service, "type", "notify", "tag", "road", "title", "Road", "url", "/govhub/roads");
        // Other notices take 8000 plus the tag's hash mod 900 made non-negative, so the id stays
        // between 8000 and 8899, below the code and chat ids.
        Notification news = posted(8000 + Math.abs("news".hashCode() % 900));
        assertEquals("gh_general_v1", news.getChannelId());
        // A link to another host gives way to the portal base, while a path under /govhub/ is
        // resolved on the portal host.
        assertEquals("https://portal.example/govhub/", tapUrl(news));
        assertEquals("https://portal.example/govhub/roads", tapUrl(posted(8000 + Math.abs("road".hashCode() % 900))));
    }

    @Test
    public void plainHazardPostsUnderItsIdAndClearCancelsIt() {
        push(service, "type", "hazard", "id", "7", "hazard", "flood", "lang", "tl");
        // Without siren the hazard goes to the alerts channel under its own id, with its name
        // upper-cased and its lang cached, and no service starts.
        Notification n = posted(7);
        assertEquals("gh_alerts_v1", n.getChannelId());
        assertEquals("FLOOD", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("tl", prefs.getString("lang", null));
        assertNull(shadowOf(app).getNextStartedService());

        push(service, "type", "hazard_clear", "id", "7");
        // A clear with the same id cancels that notification.
        assertNull(posted(7));
    }

    @Test
    public void sirenHazardSoundsInTheForegroundUntilItsOwnClear() {
        push(service, "type", "hazard", "id", "8", "siren", "1", "full", "1");
        // Robolectric only records the start, so the test builds SirenService from that intent and
        // runs its start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SirenService.class.getName(), started.getComponent().getClassName());
        ServiceController<SirenService> siren = Robolectric.buildService(SirenService.class, started).create().startCommand(0, 1);
        Notification n = shadowOf(siren.get()).getLastForegroundNotification();
        // The foreground notification id is the hazard id 8, and full "1" adds a full-screen
        // intent for the alert screen.
        assertEquals(8, shadowOf(siren.get()).getLastForegroundNotificationId());
        assertEquals("gh_emergency_v1", n.getChannelId());
        assertEquals(AlertActivity.class.getName(),
                shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(8, SirenService.currentHazardId);

        // A clear for hazard 9 leaves the siren of hazard 8 alone; only the matching clear stops
        // the service.
        push(service, "type", "hazard_clear", "id", "9");
        assertNull(shadowOf(app).getNextStoppedService());
        push(service, "type", "hazard_clear", "id", "8");
        assertEquals(SirenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service resets the sounding hazard to 0.
        siren.destroy();
        assertEquals(0, SirenService.currentHazardId);
    }
}
