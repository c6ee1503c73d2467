/*
 * Turns a tap on one of the alert screen's three buttons into its action, after asking the siren
 * to stop for the hazard in the screen's extras.
 */
package helpers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import online.jalronex.govhub.AlertActivity;
import online.jalronex.govhub.SirenService;

/** The alert screen's buttons: 0 Dismiss, 1 Call 911, 2 Open GovHub. Each stops the siren first. */
public class ActionClickListener implements View.OnClickListener {
    private final AlertActivity activity;
    private final int index;

    public ActionClickListener(AlertActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // The stop only takes effect while the siren sounds for this screen's hazard id, so an
        // older screen cannot silence a newer alert.
        SirenService.stop(activity, AlertHelper.hazardId(activity.extras));
        // Only Dismiss closes the screen; an index outside 0 to 2 just stops the siren.
        if (index == 0) activity.finish();
        else if (index == 1) activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:911")));
        else if (index == 2) activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.extras.getString("url", AlertHelper.BASE_URL))));
    }
}
