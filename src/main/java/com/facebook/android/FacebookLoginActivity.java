/*
 * Shows a dialog-sized window with a title bar and a web view that loads the URL from the
 * "facebook_login_url" extra. FacebookLoginWebViewClient gets this activity and reaches its
 * private members through the static accessors. It ends the activity through cancel,
 * finishWithError or finishWithResult, each of which sets a result and then calls finish. onStop
 * stops any page load still in progress.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.FacebookLoginWebViewClient;

/**
 * Activity with a webview in which the user inputs its facebook credentials.
 * The outcome is returned to the caller through setResult.
 */
public class FacebookLoginActivity extends Activity {

    /**
     * Width and height in dp, converted to pixels with the screen density in onCreate.
     */
    static final float[] portraitDimensions = {280, 420};
    static final float[] landscapeDimensions = {460, 260};

    private String loginUrl;
    private WebView webView;
    private ProgressDialog progressDialog;
    private LinearLayout rootLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // we need the launch URL
        Intent intent = getIntent();
        if(intent != null) {
        	// With no intent or no extra, loginUrl stays null and null is what the web view is
        	// asked to load.
        	loginUrl = intent.getStringExtra("facebook_login_url");
        }

        // create progress dialog so we know when we're fetching data
        progressDialog = new ProgressDialog(this);
        // The dialog is only built here and never shown. The web view client reaches it through
        // getProgressDialog.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // calculate size of dialog
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        float scale = getResources().getDisplayMetrics().density;
        // For example, at density 1.5 in portrait, the window is (int)(280*1.5+0.5) = 420 by
        // (int)(420*1.5+0.5) = 630 pixels. Adding 0.5 rounds to the nearest pixel.
        float[] dimensions = display.getWidth() < display.getHeight() ? portraitDimensions : landscapeDimensions;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f),
                                                                               (int) (dimensions[1] * scale + 0.5f));

        // addTitleView must run first because it calls requestWindowFeature, which Android allows
        // only before setContentView.
        addTitleView();
        addWebView();
        setContentView(rootLayout, layoutParams);
    }

    // Static accessors so that the web view client can reach this activity's private members
    public static void invokeCancel(FacebookLoginActivity activity) {
        activity.cancel();
    }

    private void cancel() {
        // Unlike finishWithError, this returns RESULT_CANCELED with no data intent.
        setResult(RESULT_CANCELED);
        finish();
    }

    public static void invokeFinishWithError(FacebookLoginActivity activity, String errorMessage, int errorCode, String failingURL) {
        activity.finishWithError(errorMessage, errorCode, failingURL);
    }

    private void finishWithError(String errorMessage, int errorCode, String failingUrl) {
        Intent returnIntent = new Intent();
        // Error details go back under the keys "error", "error_code" and "failing_url".
        returnIntent.putExtra("error", errorMessage);
        returnIntent.putExtra("error_code", errorCode);
        returnIntent.putExtra("failing_url", failingUrl);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    public static void invokeFinishWithResult(FacebookLoginActivity activity, Bundle result) {
        activity.finishWithResult(result);
    }

    private void finishWithResult(Bundle result) {
        Intent returnIntent = new Intent();
        // Every entry of the client's result bundle is copied into the returned intent.
        returnIntent.putExtras(result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    
    public static WebView getWebView(FacebookLoginActivity activity) {
    	return activity.webView;
    }
    
    public static ProgressDialog getProgressDialog(FacebookLoginActivity activity) {
    	return activity.progressDialog;
    }
    
    public static TextView getTitleView(FacebookLoginActivity activity) {
    	return activity.titleView;
    }
    
    private void addWebView() {
        webView = new WebView(this);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The client is handed this activity so it can call the static accessors and finishers
        // above.
        webView.setWebViewClient(new FacebookLoginWebViewClient(this, null));
        webView.getSettings().setJavaScriptEnabled(true);

        // Loading starts before the web view is added to the layout.
        webView.loadUrl(loginUrl);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rootLayout.addView(webView);
    }
    
    private void addTitleView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleView = new TextView(this);
        titleView.setText("Facebook");
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The title bar background is an opaque ARGB color.
        titleView.setBackgroundColor(0xFF6D84B4);
        titleView.setPadding(6, 4, 4, 4);
        titleView.setCompoundDrawablePadding(6);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                               LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(layoutParams);
        rootLayout.addView(titleView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.stopLoading();
    }

}
