package com.altarel.android.app.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /**
     * The dock menu's Search link opens the platform search; the query it sends back opens the
     * server's results page. The query needs escaping: an unescaped '&' would cut it to "night",
     * which Harbour Lights matches too.
     */
    @Test
    public void searchQueryShowsTheMatchingTitles() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            SearchManager search = (SearchManager) app.activity.get().getSystemService(Context.SEARCH_SERVICE);
            app.session().openUrl("rn1://native/search");
            app.waitFor(() -> app.field(search, "mSearchDialog") != null);

            app.deliver(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "night & kitchen"));
            app.waitFor(() -> app.texts().contains("Results for \u201cnight & kitchen\u201d")
                    && !app.texts().contains("Featured"));
            assertTrue(app.texts().toString(), app.texts().contains("Kitchen Nightshift"));
            assertFalse(app.texts().toString(), app.texts().contains("Harbour Lights"));
        } finally {
            app.stop();
        }
    }
}
