/*
 * Each test response is passed through handleResponse and whatever it returns is stored, then
 * openFile is called for the same URL, as a request would.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altarel.android.app.video.AppHarness;
import java.io.IOException;
import java.util.Hashtable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The HTTP cache (service slot 3) as BaseRequest uses it: each response goes through handleResponse,
 * what it returns is stored, and a later request asks openFile first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpCacheTest {

    private static final String URL = "http://127.0.0.1/c/";

    /**
     * Every response gets a distinct ETag (the quoted path) and a Date of now. Cache-Control is
     * added only when given, and expires is 0 when there is no expiry.
     */
    private static HttpResponse response(String path, int status, byte[] body, String cacheControl, long expires) {
        CachedResponse r = new CachedResponse(URL + path, body, status);
        Hashtable headers = new Hashtable();
        if (cacheControl != null) {
            headers.put("Cache-Control", cacheControl);
        }
        headers.put("ETag", "\"" + path + "\"");
        r.setHeaders(headers);
        r.setDate(System.currentTimeMillis());
        r.setExpires(expires);
        return r;
    }

    /**
     * "CR" and 2 are passed unchanged on every call; only the returned response is stored, which
     * may differ from the one passed in.
     */
    private static HttpResponse put(HttpCache cache, HttpResponse r) throws IOException {
        HttpResponse out = cache.handleResponse(r, "CR", 2);
        cache.store(out);
        return out;
    }

    private static String body(HttpResponse r) throws IOException {
        return new String(r.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void storesHitsExpiresRevalidatesAndTrims() throws Exception {
        // Registers free space on "/" so that space checks for the cache have figures to read.
        ShadowStatFs.registerStats("/", 100000, 50000, 50000);
        AppHarness app = AppHarness.start();
        try {
            // MemoryCache slot 3 holds the live HttpCache of the started app.
            HttpCache cache = (HttpCache) MemoryCache.getCached(3);
            long now = System.currentTimeMillis();
            put(cache, response("maxage", 200, "a".getBytes(), "max-age=60", 0L));
            put(cache, response("expires", 200, "b".getBytes(), null, now + 60000));
            assertEquals("a", body(cache.openFile(URL + "maxage", false)));
            assertEquals("b", body(cache.openFile(URL + "expires", false)));
            // not kept: no-cache, an expiry already past, no expiry at all
            HttpResponse noCache = response("nocache", 200, "c".getBytes(), "no-cache", now + 60000);
            // A response that is not cached comes back as the very same object.
            assertSame(noCache, put(cache, noCache));
            put(cache, response("past", 200, "d".getBytes(), null, now - 10000));
            put(cache, response("none", 200, "e".getBytes(), null, 0L));
            assertNull(cache.openFile(URL + "nocache", false));
            assertNull(cache.openFile(URL + "past", false));
            assertNull(cache.openFile(URL + "none", false));

            // once stale, openFile gives the validators for a conditional request; a 304 answers
            // with the stored body and makes the entry fresh again
            put(cache, response("stale", 200, "old".getBytes(), null, System.currentTimeMillis() + 300));
            // Sleeping 400 ms passes the 300 ms expiry, so openFile returns an expired response
            // instead of null.
            Thread.sleep(400);
            HttpResponse stale = cache.openFile(URL + "stale", false);
            assertTrue(stale.isExpired());
            assertEquals("\"stale\"", stale.getHeaders().get("If-None-Match"));
            // A 304 with an empty body becomes a 200 carrying the stored "old" body, and its
            // max-age=60 makes the stored entry fresh again.
            HttpResponse revalidated = put(cache, response("stale", 304, new byte[0], "max-age=60", 0L));
            assertEquals(200, revalidated.getStatusCode());
            assertEquals("old", body(revalidated));
            assertEquals("old", body(cache.openFile(URL + "stale", false)));

            // past max.space.cache (2,000,000) the oldest entries go until 900,000 is reached
            for (int i = 0; i < 3; i++) {
                // Three entries of 800,000 bytes bring the total to 2,400,000, past 2,000,000.
                // Trimming drops entries oldest first: the small ones, then big0 (leaving
                // 1,600,000), then big1 (leaving 800,000), which is at or below 900,000.
                put(cache, response("big" + i, 200, new byte[800000], "max-age=600", 0L));
                // The 20 ms gaps give the three entries distinct times, so their order by age is
                // clear.
                Thread.sleep(20);
            }
            // Trimming is not finished when put returns, so the size is polled.
            app.waitFor(() -> cache.getTotalSize() <= 900000);
            assertNull(cache.openFile(URL + "big1", false));
            assertNotNull(cache.openFile(URL + "big2", false));

            // the index outlives the service: released (persisted) and created anew
            MemoryCache.release(3);
            HttpCache reloaded = (HttpCache) MemoryCache.getCached(3);
            assertEquals(800000, reloaded.getTotalSize());
            assertEquals(800000, reloaded.openFile(URL + "big2", false).getContentLength());
        } finally {
            app.stop();
        }
    }
}
