package unnamed;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook sign-in session (the Facebook SDK is not served): it keeps the access
 * token and its expiry that the app stores, but cannot sign in and has no network to Facebook.
 * A sign-in is reported to its listener as failed at once; a graph request fails with an
 * IOException.
 */
public final class FacebookSession {
    private String accessToken;
    private long expiresIn;
    /** The listener of the last sign-in. */
    LifecycleCallback listener;

    /** The stand-in needs neither the app id nor the launcher: it starts no sign-in. */
    public FacebookSession(String appId, IntentLauncher launcher) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    /** The time, in milliseconds, the token expires at; 0 for never. */
    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long time) {
        expiresIn = time;
    }

    /** Takes the token's lifetime in seconds from now, "0" for never. */
    public void setExpiresIn(String seconds) {
        if (seconds != null) {
            setExpiresIn("0".equals(seconds) ? 0L : System.currentTimeMillis() + Long.parseLong(seconds) * 1000L);
        }
    }

    /** Whether a token is held that has not expired. */
    public boolean isValid() {
        return accessToken != null && (expiresIn == 0L || System.currentTimeMillis() < expiresIn);
    }

    /** Signs in: the stand-in cannot, and reports the failure to the listener. */
    public void authorize(Activity activity, String[] permissions, int requestCode, LifecycleCallback listener) {
        this.listener = listener;
        listener.onBind(new GenericException("Facebook sign-in is not available"));
    }

    /** Takes the result of the sign-in activity: the stand-in starts none. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Reads a graph path: the stand-in has no network to Facebook. */
    String load(String path) throws IOException {
        throw new IOException("No network to Facebook");
    }
}
