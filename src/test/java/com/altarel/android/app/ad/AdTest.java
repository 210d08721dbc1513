/*
 * Checks that opening a page which carries an ad first starts the ad activity with that page's ad
 * settings. Once that activity finishes cancelled, the app moves on to the page. Robolectric only
 * records started activities, so the test builds the ad activity itself from the captured intent.
 */
package com.altarel.android.app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.altarel.android.app.video.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdTest {

    /**
     * A page carrying an ad opens through the ad activity, which gets the page's ad settings; the
     * ad SDK has no ad, so the activity finishes at once, cancelled, and the page follows.
     */
    @Test
    public void pageWithAnAdFollowsTheAdActivity() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.click("All featured");
            // The click only queues the start, so the test runs the looper until the shadow has
            // recorded a started activity.
            app.waitFor(() -> shadowOf(app.activity.get()).peekNextStartedActivity() != null);
            // Unlike peek, this takes the intent off the shadow's queue.
            Intent adIntent = shadowOf(app.activity.get()).getNextStartedActivity();
            assertEquals(RhythmNewMediaAdActivity.class.getName(), adIntent.getComponent().getClassName());
            // setup() runs create, start and resume, as a real launch from this intent would.
            ActivityController<RhythmNewMediaAdActivity> ad = Robolectric.buildActivity(RhythmNewMediaAdActivity.class, adIntent).setup();
            assertEquals("featured", RhythmNewMediaAdActivity.getAdSettings(ad.get()).getKey());
            // One idle lets the ad activity find that the SDK has no ad and finish.
            app.idle();
            assertTrue(ad.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(ad.get()).getResultCode());
            // While the ad activity still exists, the session stays on home.
            assertTrue(app.session().getCurrentPage().getLocation().endsWith("#home"));
            // The featured page is awaited only after the ad activity is torn down.
            ad.pause().stop().destroy();
            app.waitFor(() -> app.session().getCurrentPage().getLocation().endsWith("/featured#featured"));
        } finally {
            app.stop();
        }
    }
}
