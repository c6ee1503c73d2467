package online.jalronex.govhub;

import android.content.Context;

import compat.TokenUploader;

import java.util.function.Consumer;

import x0.p_2;

/**
 * The app's listener on the push token task; index 10 caches the fetched token and uploads it,
 * as AlertMessagingService.d does for a new token. A failed task changes nothing.
 */
public class TokenTaskListener implements Consumer<p_2> {
    private final int index;
    private final Object target;

    public TokenTaskListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void accept(p_2 task) {
        if (index != 10 || !task.isSuccessful()) return;
        Context context = (Context) target;
        String token = (String) task.getResult();
        context.getSharedPreferences("gh_alerts", Context.MODE_PRIVATE).edit().putString("fcm", token).apply();
        if (token != null && !token.isEmpty())
            new Thread(new TokenUploader(context, token, 10)).start();
    }
}
