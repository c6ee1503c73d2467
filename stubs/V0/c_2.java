package V0;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push library's token store. The push server can't be reached, so the token is
 * made once per install on the device and kept; later calls return the same token.
 */
public class c_2 {

    public synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_token", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
