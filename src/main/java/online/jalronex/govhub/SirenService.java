package online.jalronex.govhub;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.IBinder;

import helpers.AlertHelper;

/**
 * Sounds the siren of a hazard alert in the foreground, on the alarm stream, until the alert is
 * dismissed or cleared.
 */
public class SirenService extends Service {

    // The hazard whose siren sounds, 0 when silent.
    public static volatile int currentHazardId;
    private ToneGenerator tone;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !"online.jalronex.govhub.SIREN_START".equals(intent.getAction()))
            return START_NOT_STICKY;
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        AlertHelper.init(this);
        int hid = AlertHelper.hazardId(extras);
        startForeground(hid, AlertHelper.buildNotification(this, extras, "gh_emergency_v1",
                "1".equals(extras.getString("full"))));
        currentHazardId = hid;
        if (tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK);
        }
        return START_NOT_STICKY;
    }

    // Stops the siren only when it sounds for the given hazard.
    public static void stop(Context context, int hazardId) {
        if (currentHazardId == hazardId) context.stopService(new Intent(context, SirenService.class));
    }

    @Override
    public final void onDestroy() {
        if (tone != null) {
            tone.stopTone();
            tone.release();
            tone = null;
        }
        currentHazardId = 0;
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
