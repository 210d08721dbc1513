/*
 * Shows a web page in an Android activity by fetching it with an HTTP GET and handing the body to
 * a WebView. onResume reads the address, referrer and request headers from the launching intent
 * and calls loadUrl. loadUrl fetches on a worker thread through fetchContent, then shows the
 * result on the UI thread. The WebView client is made on the first successful load and cleared in
 * onDestroy. Pressing back, or the activity pausing, finishes this activity and the current
 * MidletActivity and exits BaseApp.
 */
package net.rim.blackberry.api.browser.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pv.android.verizon.avod.R;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.MidletActivity;
import unnamed.BaseApp;
import unnamed.BrowserWebViewClient;
import unnamed.MemoryCache;
import unnamed.PostData;
import unnamed.RequestHeaders;
import unnamed.NetworkState;

public class BrowserWindowActivity extends Activity {

	private WebView webView;
	/**
	 * One client is created per activity and reused for every fetch this activity starts.
	 */
	private HttpClient httpClient = new DefaultHttpClient();
	/**
	 * Stays null until a page has loaded, and is cleared again in onDestroy.
	 */
	private BrowserWebViewClient webViewClient;

	private void loadUrl(final String url) {

		loadUrl(url, null, null, null);
	}

	private void loadUrl(final String url, final String referrer,
			final RequestHeaders headers, final PostData postData) {

		// The page is fetched off the UI thread, where network access is not allowed, and shown
		// on the UI thread.
		new Thread() {
			@Override
			public void run() {
				final String content = fetchContent(url, referrer, headers, postData);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (content == null) {
							System.out.println(String.format("Content of '%s' is empty.", url));
						} else {
							// The fetched URL is the base address, so relative links and resources
							// resolve against the page's own location.
							webView.loadDataWithBaseURL(url, content, null, null, null);

							// The client is installed at most once per activity lifetime, after
							// the first page that loaded.
							if (webViewClient == null) {
								webViewClient = new BrowserWebViewClient(
										BrowserWindowActivity.this, BrowserWindowActivity.this);
								webView.setWebViewClient(webViewClient);
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Static entry point that loads a plain page with no referrer, headers or post data.
	 */
	public static void loadUrlFor(final BrowserWindowActivity instance,
			final String url) {

		instance.loadUrl(url);
	}

	/**
	 * Returns the body only for status 200. Any other status (a 404, for example) or a logged
	 * protocol or I/O error gives null, which loadUrl reports as empty content.
	 */
	private String fetchContent(final String url, final String referrer,
			final RequestHeaders headers, final PostData postData) {

		try {

			final HttpGet get = new HttpGet(url);

			if (headers != null) {
				final Hashtable hashTable = headers.getHeaders();
				// Hashtable key order is unspecified, so the headers are set in no fixed order.
				// setHeader replaces any earlier header with the same name.
				for (final Enumeration e = hashTable.keys(); e.hasMoreElements();) {
					final String key = (String) e.nextElement();
					get.setHeader(key, (String) hashTable.get(key));
				}
			}
			// Set after the custom headers, so it replaces any "Referer" entry among them.
			if (referrer != null) {
				get.setHeader("Referer", referrer);
			}

			final HttpResponse httpResponse = this.httpClient.execute(get);

			final StatusLine statusLine = httpResponse.getStatusLine();
			final int statusCode = statusLine.getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (final ClientProtocolException e) {
			System.out.println(String.format("Error while accessing %s: %s",
					url, e.getMessage()));
			return null;
		} catch (final IOException e) {
			System.out.println(String.format("Error while accessing %s: %s",
					url, e.getMessage()));
			return null;
		}

		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser);

		this.webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.webViewClient = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEventConsumed = false;
		// Back closes the whole app rather than going back in browser history, and the event is
		// marked consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			MidletActivity.getCurrent().finish();
			if(BaseApp.getInstance() != null)
				BaseApp.getInstance().exit();
			isEventConsumed = true;
		} else {
			isEventConsumed = super.onKeyDown(keyCode, event);
		}

		return isEventConsumed;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Rendering is paused only when the cached entry under key 25, cast to NetworkState,
		// reports a connection.
		if(((NetworkState) MemoryCache.getCached(25)).isConnected()){
			BaseApp.getInstance().pauseRendering();
		}

		// Leaving the foreground ends this activity and the app, the same as the back key.
		finish();
		if (MidletActivity.getCurrent() != null) {
			MidletActivity.getCurrent().finish();
		}
		if(BaseApp.getInstance() != null)
			BaseApp.getInstance().exit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The extras are read again on every resume, so the page is fetched again each time.
		final String url = getIntent().getStringExtra("url");

		final String referrer = getIntent().getStringExtra("referrer");
		final String[] retrieveRequestHeaderKeys = getIntent()
				.getStringArrayExtra("requestHeaderKeys");
		final String[] retrieveRequestHeaderValues = getIntent()
				.getStringArrayExtra("requestHeaderValues");

		RequestHeaders headers = null;

		if (retrieveRequestHeaderKeys != null) {
			final Hashtable requestHeaders = new Hashtable();
			// Pairs are copied only when there are at least as many values as keys. For example,
			// with 3 keys and 2 values the loop never runs and an empty header set is passed on.
			for (int i = 0; i < retrieveRequestHeaderKeys.length && retrieveRequestHeaderKeys.length <= retrieveRequestHeaderValues.length; i++) {
				final String key = retrieveRequestHeaderKeys[i];
				final String value = retrieveRequestHeaderValues[i];

				requestHeaders.put(key, value);
			}

			headers = new RequestHeaders();
			headers.setHeaders(requestHeaders);
		}

		final PostData postData = getIntent().getParcelableExtra("postData");

		loadUrl(url, referrer, headers, postData);
	}
}
