package com.altarel.android.app.video;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.TextEditor3;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormTest {

    /**
     * The video page's rating form: the user ticks four stars and "I recommend it", types a
     * comment and taps Rate. The form posts its fields with the video's id to the server, whose
     * answer shows the rating; an '&' in the comment must stay in it.
     */
    @Test
    public void ratingFormPostsWhatTheUserEntered() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            app.session().openUrl(app.server.getUrl() + "/video/v6");
            app.waitForPage("/video/v6");
            app.tap("4 stars");
            app.tap("I recommend it");
            // After a tap the first key shows the focus; the next moves it to the comment field.
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.key(KeyEvent.KEYCODE_DPAD_DOWN);
            app.waitFor(() -> app.app().getCurrentRootView().getFocus() instanceof TextEditor3);
            app.type("cliffs & kids");
            app.tap("Rate");
            app.waitForPage("/rate");
            assertTrue(app.texts().toString(), app.texts().contains("4.0 of 5 stars from 1 rating, 1 recommends it"));
            assertTrue(app.texts().toString(), app.texts().contains("\u201ccliffs & kids\u201d"));
        } finally {
            app.stop();
        }
    }
}
