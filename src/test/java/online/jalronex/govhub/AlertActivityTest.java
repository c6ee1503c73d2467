/*
 * Drives AlertActivity under Robolectric with intents whose string extras mimic an alert push,
 * checking its texts, language choice, flash animation, buttons, back key and closing on a
 * matching hazard_clear. Each test starts from a screen for hazard 5, a flood, with the siren
 * marked as sounding for that hazard so that every stop request reaches stopService.
 */
package online.jalronex.govhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    private android.app.Application app;
    private ActivityController<AlertActivity> controller;
    private AlertActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SirenService.stop only sends a stop when this equals the screen's hazard id 5; otherwise
        // assertSirenStopped would find no stopped service.
        SirenService.currentHazardId = 5;
        controller = Robolectric.buildActivity(AlertActivity.class, alert("id", "5", "hazard", "flood",
                "url", "https://portal.example/govhub/guide/flood")).setup();
        screen = controller.get();
    }

    private Intent alert(String... keysAndValues) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class);
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int k = 0; k < keysAndValues.length; k += 2) i.putExtra(keysAndValues[k], keysAndValues[k + 1]);
        return i;
    }

    /**
     * The tests read children by position: 0 the banner, 1 the headline, 3 the place, and the last
     * three are the buttons.
     */
    private String text(int child) {
        return ((TextView) screen.content.getChildAt(child)).getText().toString();
    }

    private void click(int button) {
        // The last three children are Dismiss, Call 911 and Open GovHub, matching
        // ActionClickListener's indexes; with ten children, button 1 is child 8.
        screen.content.getChildAt(screen.content.getChildCount() - 3 + button).performClick();
    }

    private void assertSirenStopped() {
        // Takes the next stopped service off Robolectric's queue, so each check needs a stop of
        // its own.
        assertEquals(SirenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void showsTheAlertInItsLanguageAndANewAlertReplacesIt() {
        assertTrue(shadowOf(screen).getShowWhenLocked());
        assertEquals("⚠ EMERGENCY ALERT · CRITICAL", text(0));
        assertEquals("FLOOD", text(1));

        // commit writes at once, so the next alert, which has no lang of its own, reads the cached
        // tl.
        app.getSharedPreferences("gh_alerts", Context.MODE_PRIVATE).edit().putString("lang", "tl").commit();
        controller.newIntent(alert("id", "6", "level", "watch", "place", "Lipa"));
        // The level watch shows as WATCH where the first alert, without a level, showed CRITICAL;
        // with no hazard the headline falls back to the Tagalog word.
        assertEquals("⚠ BABALANG PANG-EMERGENCY · WATCH", text(0));
        assertEquals("EMERHENSIYA", text(1));
        assertEquals("Lipa", text(3));
        assertEquals("Isara", text(screen.content.getChildCount() - 3));
        // The new intent replaces the shown alert in the same screen, whose hazard becomes 6.
        assertEquals(6, AlertActivity.activeHazardId);

        // An explicit lang in the push wins over the cached tl.
        controller.newIntent(alert("id", "6", "lang", "en"));
        assertEquals("Dismiss", text(screen.content.getChildCount() - 3));
    }

    @Test
    public void theFlashStopsOnTheReplacedAndTheDestroyedScreen() {
        // Robolectric runs animations to their end on idle unless its Choreographer is paused.
        ShadowChoreographer.setPaused(true);
        controller.newIntent(alert("id", "6"));
        controller.newIntent(alert("id", "7"));
        // Each alert starts a flash and replacing it stops the old one, so after two replacements
        // only one is running.
        assertEquals(1, AnimationHandler.getAnimationCount());
        controller.pause().stop().destroy();
        // Destroying the screen must end the last flash too.
        assertEquals(0, AnimationHandler.getAnimationCount());
    }

    @Test
    public void buttonsStopTheSirenAndAct() {
        click(1);
        assertSirenStopped();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the dialler; no call is placed without the user.
        assertEquals("tel:911", dial.getDataString());

        click(2);
        assertSirenStopped();
        // Open GovHub follows the alert's own url, not the portal base.
        assertEquals("https://portal.example/govhub/guide/flood", shadowOf(app).getNextStartedActivity().getDataString());
        // Call and Open leave the screen up; only Dismiss finishes it.
        assertFalse(screen.isFinishing());

        click(0);
        assertSirenStopped();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backStopsTheSirenOfTheHazardShown() {
        // Back stops the siren of hazard 5 just as Dismiss does.
        screen.onBackPressed();
        assertSirenStopped();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hazardClearClosesOnlyTheScreenOfItsHazard() {
        AlertMessagingService service = Robolectric.buildService(AlertMessagingService.class).create().get();
        // A clear for another hazard id must leave the screen up; idling the main looper first
        // runs anything the clear posted there.
        MessagingTest.push(service, "type", "hazard_clear", "id", "4");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        MessagingTest.push(service, "type", "hazard_clear", "id", "5");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
