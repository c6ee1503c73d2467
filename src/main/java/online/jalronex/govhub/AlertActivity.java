/*
 * Shows a full-screen emergency alert over the lock screen, with its whole layout built in code
 * from the launching intent's extras. onCreate sets the window up to wake the device and show over
 * the keyguard, then calls showIntent. onNewIntent calls showIntent again, so a newer alert
 * re-renders this same screen. The static current and activeHazardId fields let other components
 * find the open screen and the hazard it shows. onDestroy clears those fields only if they still
 * point at this instance.
 */
package online.jalronex.govhub;

import compat.CompatHelper;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import helpers.ActionClickListener;
import helpers.AlertHelper;
import helpers.WindowHelper;

/**
 * Full-screen emergency alert screen, built from programmatic views with an explicit
 * opaque background and explicit colours.
 */
public class AlertActivity extends Activity {

    // The alert screen currently shown and the hazard id it shows; AlertMessagingService
    // closes it on a hazard_clear only when the id matches.
    public static volatile AlertActivity current;
    /**
     * Holds AlertHelper.hazardId of the shown extras, and is reset to 0 when the registered screen
     * is destroyed.
     */
    public static volatile int activeHazardId;
    /**
     * Never null after showIntent; onBackPressed reads the hazard id from it.
     */
    public Bundle extras;
    public LinearLayout content;
    // The running background flash, cancelled when the content is replaced or the screen destroyed.
    public ValueAnimator flash;

    @Override
    public final void onCreate(Bundle s) {
        super.onCreate(s);
        // On API 27 and later, the window helpers and a keyguard dismiss request are used. Older
        // releases get the show-when-locked, dismiss-keyguard and turn-screen-on window flags
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WindowHelper.showOverLockScreen(this);
            WindowHelper.turnScreenOn(this);
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) CompatHelper.requestDismissKeyguard(km, this);
        } else {
            @SuppressWarnings("deprecation")
            int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            getWindow().addFlags(flags);
        }
        // Applied on both branches, so the screen stays lit while the alert is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showIntent(getIntent());
    }

    // A new alert while the screen is open replaces the one shown.
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return the newer alert rather than
        // the first.
        setIntent(intent);
        showIntent(intent);
    }

    // Render the surface from the given intent. Called from onCreate + onNewIntent.
    public final void showIntent(Intent intent) {
        // A missing extras bundle becomes an empty one, so every getString below falls back to its
        // default.
        extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // Registration happens before building, so a hazard_clear arriving during rendering
        // already sees the new id.
        current = this;
        activeHazardId = AlertHelper.hazardId(extras);

        ScrollView scroll = new ScrollView(this);
        scroll.setVerticalScrollBarEnabled(false);
        // Stretches the root to the full screen height, so the red background covers short alerts
        // too.
        scroll.setFillViewport(true);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        content = root;
        root.setPadding(dp(22), dp(36), dp(22), dp(24));
        root.setBackgroundColor(0xFFB3121F);
        scroll.addView(root);

        // A missing level becomes "CRITICAL", which is the only value that gets localized. Any
        // other value is shown uppercased as sent, e.g. "warning" shows as "WARNING".
        String levelRaw = extras.getString("level", "critical").toUpperCase();
        String badge = AlertHelper.localized(extras, "⚠ EMERGENCY ALERT · ", "⚠ BABALANG PANG-EMERGENCY · ");
        String levelTxt = "CRITICAL".equals(levelRaw)
                ? AlertHelper.localized(extras, "CRITICAL", "KRITIKAL") : levelRaw;
        TextView tvBadge = label(badge + levelTxt, 14, true, 0xFFFFE066);
        tvBadge.setLetterSpacing(0.08f);
        root.addView(tvBadge);
        root.addView(label(AlertHelper.headline(extras), 34, true, Color.WHITE));
        root.addView(label(extras.getString("title", ""), 20, true, Color.WHITE));
        String place = AlertHelper.subtitle(extras);
        // The place line is left out entirely when the subtitle is empty.
        if (!place.isEmpty()) root.addView(label(place, 16, true, 0xFFFFE066));

        LinearLayout instr = new LinearLayout(this);
        instr.setOrientation(LinearLayout.VERTICAL);
        instr.setPadding(dp(16), dp(12), dp(16), dp(12));
        GradientDrawable ib = new GradientDrawable();
        ib.setColor(0x33000000);
        ib.setCornerRadius(dp(14));
        instr.setBackground(ib);
        LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ilp.topMargin = dp(14);
        instr.setLayoutParams(ilp);
        instr.addView(label(AlertHelper.localized(extras, "WHAT TO DO", "ANO ANG GAGAWIN"), 13, true, 0xFFFFE066));
        instr.addView(label(AlertHelper.instructions(extras), 18, true, Color.WHITE));
        root.addView(instr);

        String body = extras.getString("body", "");
        if (!body.isEmpty()) root.addView(label(body, 15, false, 0xFFFFE4E6));

        root.addView(label(AlertHelper.localized(extras,
                "Source: PHIVOLCS / PAGASA via GovHub Batangas",
                "Pinagmulan: PHIVOLCS / PAGASA sa GovHub Batangas"), 12, false, 0xCCFFFFFF));

        // Each listener gets this activity and a distinct index, 0, 1 or 2, in button order.
        root.addView(button(AlertHelper.localized(extras, "Dismiss", "Isara"), Color.WHITE, 0xFFB3121F,
                new ActionClickListener(this, 0)));
        root.addView(button(AlertHelper.localized(extras, "Call 911", "Tumawag sa 911"), 0xFFFFD60A, 0xFF111111,
                new ActionClickListener(this, 1)));
        root.addView(button(AlertHelper.localized(extras, "Open GovHub (safety guide)", "Buksan ang GovHub (gabay sa kaligtasan)"), 0x33FFFFFF, Color.WHITE,
                new ActionClickListener(this, 2)));

        // Replaces the whole previous view tree when a new intent re-renders the screen.
        setContentView(scroll);

        // Flash the background between red and dark red; the flash of the replaced content stops.
        if (flash != null) flash.cancel();
        // ObjectAnimator drives setBackgroundColor through the property name, and ArgbEvaluator
        // blends each colour channel. With 700 ms per leg in reverse mode, one red-dark-red-red
        // cycle takes 1.4 s.
        ValueAnimator a = ObjectAnimator.ofObject(root, "backgroundColor",
                new ArgbEvaluator(), 0xFFB3121F, 0xFF5C0A12);
        flash = a;
        a.setDuration(700);
        a.setRepeatCount(ValueAnimator.INFINITE);
        a.setRepeatMode(ValueAnimator.REVERSE);
        a.start();
    }

    /**
     * Text size is in sp, and each label gets 4 dp of padding above and below to space the stacked
     * lines.
     */
    public final TextView label(String text, float sp, boolean bold, int color) {
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextSize(sp);
        t.setTextColor(color);
        if (bold) t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setPadding(0, dp(4), 0, dp(4));
        return t;
    }

    /**
     * Every button spans the full width at a fixed 56 dp height, with 10 dp above it.
     */
    public final Button button(String text, int fill, int textColor, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(text);
        b.setTextColor(textColor);
        b.setTextSize(17);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setAllCaps(false);
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(dp(14));
        b.setBackground(d);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(56));
        lp.topMargin = dp(10);
        b.setLayoutParams(lp);
        b.setOnClickListener(l);
        return b;
    }

    /**
     * Multiplies by the display density and truncates, e.g. at density 2.625 dp(22) gives 57.75,
     * which becomes 57 px.
     */
    public final int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                getResources().getDisplayMetrics());
    }

    // Back stops the siren for the hazard shown here.
    @Override
    public final void onBackPressed() {
        // Stops only the siren of the hazard this screen shows, then closes the screen.
        SirenService.stop(this, AlertHelper.hazardId(extras));
        finish();
    }

    @Override
    public final void onDestroy() {
        // A screen destroyed after another instance has registered must not clear that newer
        // instance's fields, hence the identity check.
        if (current == this) { current = null; activeHazardId = 0; }
        if (flash != null) flash.cancel();
        super.onDestroy();
    }
}
