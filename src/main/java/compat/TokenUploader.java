package compat;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts the push token to the portal as the form field "token". The base URL comes from prefs
 * gh_alerts key base_url, the portal's base when unset. A failed upload waits for the next token.
 */
public class TokenUploader implements Runnable {
    private final Context context;
    private final String token;
    private final int timeoutSeconds;

    public TokenUploader(Context context, String token, int timeoutSeconds) {
        this.context = context.getApplicationContext();
        this.token = token;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void run() {
        String base = context.getSharedPreferences("gh_alerts", Context.MODE_PRIVATE)
                .getString("base_url", "https://portal.example/govhub/");
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(base + "api/fcm-token").openConnection();
            c.setConnectTimeout(timeoutSeconds * 1000);
            c.setReadTimeout(timeoutSeconds * 1000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            c.getResponseCode();
        } catch (IOException ignored) {
        } finally {
            if (c != null) c.disconnect();
        }
    }
}
