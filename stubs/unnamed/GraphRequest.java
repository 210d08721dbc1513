package unnamed;

import java.io.IOException;

import android.os.Bundle;

/**
 * Stand-in for the Facebook graph request runner (the Facebook SDK is not served): a read runs on
 * a FetchThread through the session, which has no network to Facebook, so every request ends in
 * the listener's onError with an IOException.
 */
public final class GraphRequest {
    final FacebookSession loader;

    public GraphRequest(FacebookSession session) {
        this.loader = session;
    }

    /** Reads the path (or query) on its own thread; the result or error goes to the listener. */
    public void execute(String path, ErrorCallback listener, Object state) {
        new FetchThread(this, path, listener, state).start();
    }

    /** Sends the parameters to the path with the method: the stand-in has no network to Facebook. */
    public void execute(String path, Bundle parameters, String method, ErrorCallback listener, Object state) {
        listener.onError(new IOException("No network to Facebook"), state);
    }
}
