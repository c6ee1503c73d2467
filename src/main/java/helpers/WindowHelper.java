package helpers;

import android.app.Activity;

/** Lock-screen behaviour of the alert screen, API 27 and above. */
public class WindowHelper {

    public static void showOverLockScreen(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
