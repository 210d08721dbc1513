package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.FacebookLoginActivity;

/**
 * Stand-in for the Facebook sign-in web view client (the Facebook SDK is not served): it knows no
 * sign-in pages and reads no result from them. It shows the progress dialog while a page loads and
 * ends the login activity with the error when a page fails.
 */
public final class FacebookLoginWebViewClient extends WebViewClient {
    private final FacebookLoginActivity activity;

    /** The second argument is unused. */
    public FacebookLoginWebViewClient(FacebookLoginActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        FacebookLoginActivity.getProgressDialog(activity).show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        FacebookLoginActivity.getProgressDialog(activity).dismiss();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        FacebookLoginActivity.getProgressDialog(activity).dismiss();
        FacebookLoginActivity.invokeFinishWithError(activity, description, errorCode, failingUrl);
    }
}
