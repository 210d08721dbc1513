/*
 * Starts the app through AppHarness and opens a content-server media file through HttpMediaStream
 * and MediaSourceHandle. It registers that source with the MusicProxyServer singleton and then
 * plays it over HTTP on the returned URL. The checks cover a full download, a refused second
 * download from the start, byte ranges, a suffix range and an unsatisfiable range. They also check
 * that a second user agent is refused and an unregistered path gets 404. The harness is stopped in
 * a finally block, so a failed assertion still shuts it down.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.altarel.android.app.video.AppHarness;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The local media proxy as VideoActivity sets it up: a content server media file opened through
 * HttpMediaStream, registered with the proxy, and played by a client over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicProxyServerTest {

    /**
     * The User-Agent of the first client; later requests with this agent are served ranges, and a
     * different agent is refused.
     */
    private static final String PLAYER = "stagefright/1.2";

    /**
     * Sets User-Agent and, when given, Range; calling getResponseCode sends the request and reads
     * the status before the connection is returned, so callers can read headers and body at once.
     */
    private static HttpURLConnection get(String url, String range, String agent) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("User-Agent", agent);
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        c.getResponseCode();
        return c;
    }

    @Test
    public void servesARegisteredSourceWithRangesOnceFromTheStart() throws Exception {
        AppHarness app = AppHarness.start();
        try {
            // The expected bytes are read directly from the file on disk, relative to the working
            // directory.
            byte[] file = Files.readAllBytes(new File("stubs/contentserver/media/v1.mp4").toPath());
            HttpMediaStream stream = new HttpMediaStream(app.server.getUrl() + "/media/v1.mp4", true);
            stream.setPreferHls(true);
            stream.setVerifyOrigin(false);
            stream.setRetryDelays(new int[] {0, 500});
            MediaSourceHandle source = new MediaSourceHandle(stream);
            source.open();
            MusicProxyServer proxy = MusicProxyServer.getInstance();
            // The returned URL is the address every later request uses; appending "x" to it gives
            // a path the proxy does not know.
            String url = proxy.registerResource(source, -1, false, new Hashtable());
            proxy.setAccess(url, 2);

            HttpURLConnection whole = get(url, null, PLAYER);
            assertEquals(200, whole.getResponseCode());
            assertEquals("video/mp4", whole.getContentType());
            assertArrayEquals(file, whole.getInputStream().readAllBytes());
            // the start of the file is served once; ranges further in stay open to the player
            assertEquals(403, get(url, null, PLAYER).getResponseCode());
            HttpURLConnection part = get(url, "bytes=10-19", PLAYER);
            assertEquals(206, part.getResponseCode());
            // Content-Range ends are inclusive: "bytes=10-19" is ten bytes, which matches
            // copyOfRange(file, 10, 20).
            assertEquals("bytes 10-19/" + file.length, part.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(file, 10, 20), part.getInputStream().readAllBytes());
            // "bytes=-5" is a suffix range, so the body is the last five bytes of the file.
            HttpURLConnection tail = get(url, "bytes=-5", PLAYER);
            assertArrayEquals(Arrays.copyOfRange(file, file.length - 5, file.length), tail.getInputStream().readAllBytes());
            // The last byte is at index file.length - 1, so a range starting at file.length lies
            // past the end and gets 416.
            assertEquals(416, get(url, "bytes=" + file.length + "-", PLAYER).getResponseCode());
            // only the player that came first is served, and only registered paths
            assertEquals(403, get(url, "bytes=10-19", "other/1.0").getResponseCode());
            assertEquals(404, get(url + "x", "bytes=10-19", PLAYER).getResponseCode());
        } finally {
            app.stop();
        }
    }
}
