package unnamed;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;

import com.facebook.android.FacebookLoginActivity;

/**
 * Stand-in for the Facebook sign-in session (the Facebook SDK is not served): it keeps the access
 * token and its expiry that the app stores, but has no network to Facebook. A sign-in starts the
 * sign-in screen (FacebookLoginActivity) through the launcher, with no sign-in page to show, and
 * reads its result as the SDK does for a sign-in that got no token: a result carrying an error goes
 * to the listener's onAttach, a bare cancel to onReset. A graph request fails with an IOException.
 */
public final class FacebookSession {
    private String accessToken;
    private long expiresIn;
    /** The listener of the last sign-in. */
    LifecycleCallback listener;
    private final IntentLauncher launcher;
    private int requestCode;

    /** The stand-in needs no app id: it knows no sign-in page to ask for one. */
    public FacebookSession(String appId, IntentLauncher launcher) {
        this.launcher = launcher;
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

    /** Starts the sign-in screen for the request code; the result comes to handleActivityResult. */
    public void authorize(Activity activity, String[] permissions, int requestCode, LifecycleCallback listener) {
        this.listener = listener;
        this.requestCode = requestCode;
        launcher.launch(new Intent(activity, FacebookLoginActivity.class), requestCode);
    }

    /** Takes the sign-in screen's result and tells the listener of the sign-in. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || listener == null) {
            return;
        }
        if (data != null) {
            listener.onAttach(new CodedException(data.getStringExtra("error"), data.getIntExtra("error_code", -1),
                    data.getStringExtra("failing_url")));
        } else {
            listener.onReset();
        }
    }

    /** Reads a graph path: the stand-in has no network to Facebook. */
    String load(String path) throws IOException {
        throw new IOException("No network to Facebook");
    }
}
