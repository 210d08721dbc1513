/*
 * Runs requests through the request manager held in MemoryCache slot 1, which is reached as a
 * RequestJob and fed with setDependency. Outcome turns the DownloadCallback calls into a latch the
 * test can wait on. Local ServerSockets count connections and either answer 503 or hold the
 * connection unanswered. The test loads an image and then gets it again from the cache. It then
 * checks a 404 error, a retried 503 and a pending request cancelled by MemoryCache.release. Held
 * sockets are closed and the harness stopped in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altarel.android.app.video.AppHarness;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Requests through the app's request manager (service slot 1), with the browser as its listener.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestManagerTest {

    /**
     * The latch is released by either callback; error is set before countDown, so a reader
     * returning from await sees it, and it stays null on success.
     */
    private static final class Outcome implements DownloadCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Exception error;

        /**
         * The stream is not read; only arrival matters.
         */
        public void onDataReady(DownloadRequest request, InputStream stream) {
            done.countDown();
        }

        public void onError(DownloadRequest request, Exception e) {
            error = e;
            done.countDown();
        }
    }

    /**
     * Submits a DownloadRequest at priority 1 and waits up to waitSeconds. The await result is
     * ignored, so on a timeout the outcome comes back with no error set.
     */
    private static Outcome request(String url, long waitSeconds) throws InterruptedException {
        Outcome outcome = new Outcome();
        DownloadRequest request = new DownloadRequest(url, outcome, true, 7);
        request.setPriority(1);
        ((RequestJob) MemoryCache.getCached(1)).setDependency(request);
        outcome.done.await(waitSeconds, TimeUnit.SECONDS);
        return outcome;
    }

    /** A local server that counts connections; it answers 503, or holds them unanswered. */
    private static ServerSocket server(AtomicInteger connections, boolean hold, List<Socket> held) throws Exception {
        // Port 0 lets the system choose a free port, which callers read back with getLocalPort.
        ServerSocket socket = new ServerSocket(0);
        // The accept loop returns on the first exception, which includes the socket being closed
        // by the caller's try-with-resources.
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket c = socket.accept();
                    connections.incrementAndGet();
                    // Held sockets stay open and unanswered, so the client keeps waiting for a
                    // response.
                    if (hold) {
                        held.add(c);
                    } else {
                        InputStream in = c.getInputStream();
                        // Reads until four CR or LF bytes in a row, the end of the request
                        // headers; any other byte resets the count to 0.
                        for (int n = 0, b; n < 4 && (b = in.read()) != -1; ) {
                            n = (b == '\r' || b == '\n') ? n + 1 : 0;
                        }
                        c.getOutputStream().write("HTTP/1.1 503 Busy\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                        c.close();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM running after the tests end.
        t.setDaemon(true);
        t.start();
        return socket;
    }

    @Test
    public void loadsImagesRetriesOnceAndStopsOnRelease() throws Exception {
        AppHarness app = AppHarness.start();
        List<Socket> held = new ArrayList<>();
        try {
            // a thumbnail from the content server, then the same one straight from the image cache
            String image = app.server.getUrl() + "/image/v2.png";
            ImageRequest first = ImageRequest.fromUrl(image, -1, -1, 0, 0);
            first.startLoad();
            app.waitFor(() -> first.getState() == 2);
            assertEquals(96, first.getWidth());
            assertEquals(2, ImageRequest.fromUrl(image, -1, -1, 0, 0).getState());

            Outcome missing = request(app.server.getUrl() + "/image/none.png", 20);
            // Both the error code and the HTTP status are carried by HttpStatusException.
            assertEquals(30000, ((HttpStatusException) missing.error).getCode());
            assertEquals(404, ((HttpStatusException) missing.error).getStatusCode());

            // a failed request is tried once more, as the browser agrees, then reported
            AtomicInteger busy = new AtomicInteger();
            // Try-with-resources closes the server socket, which makes accept throw and ends the
            // server thread.
            try (ServerSocket unavailable = server(busy, false, held)) {
                Outcome failed = request("http://127.0.0.1:" + unavailable.getLocalPort() + "/x", 20);
                assertEquals(503, ((HttpStatusException) failed.error).getStatusCode());
                // Two connections: the first attempt and exactly one retry before the 503 is
                // reported.
                assertEquals(2, busy.get());
            }

            // when the app drops the manager, a request still waiting for its answer ends at once
            AtomicInteger waiting = new AtomicInteger();
            try (ServerSocket silent = server(waiting, true, held)) {
                Outcome outcome = new Outcome();
                // Built directly instead of through request(), because the test must not block on
                // the latch before releasing the manager.
                DownloadRequest request = new DownloadRequest("http://127.0.0.1:" + silent.getLocalPort() + "/x", outcome, true, 7);
                ((RequestJob) MemoryCache.getCached(1)).setDependency(request);
                // Waits until the server has accepted the connection, so the request is in flight
                // when the manager is released.
                app.waitFor(() -> waiting.get() == 1);
                // After release, the callback must fire within five seconds and the request must
                // report itself cancelled.
                MemoryCache.release(1);
                assertTrue(outcome.done.await(5, TimeUnit.SECONDS));
                assertTrue(request.isCancelled());
            }
        } finally {
            // Closing held sockets ends any client read still waiting on them.
            for (Socket s : held) {
                s.close();
            }
            app.stop();
        }
    }
}
