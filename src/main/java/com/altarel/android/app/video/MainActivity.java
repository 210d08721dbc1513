/*
 * Extends the app's base activity to route search intents, activity results and search-dialog
 * events to app services. It also loads the app descriptor from a signed file on external storage
 * when one is available. onNewIntent turns a typed query or a picked suggestion into a URL that
 * the runtime opens. onSearchRequested registers this activity as the dismiss listener and starts
 * the dialog only when the current page record is searchable. openDescriptor tries
 * openVerifiedStream, which checks an MD5 prefix and unmasks the body, and otherwise falls back to
 * the base class.
 */
package com.altarel.android.app.video;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import unnamed.ContactQuery;
import unnamed.FacebookLinkService;
import unnamed.ActivityRunnable;
import unnamed.FileUtils;
import unnamed.ListenerRegistry;
import unnamed.MD5Digest;
import unnamed.MidletActivity;
import unnamed.MemoryCache;
import unnamed.MiscUtil;
import unnamed.BaseApp;
import unnamed.BrowserController;
import unnamed.PanelManager;
import unnamed.SearchConfig;
import unnamed.StorageAwareBase;

public final class MainActivity extends MidletActivity implements SearchManager.OnDismissListener {

	@Override
	public void onNewIntent(Intent intent) {
		// Only a search action and a suggestion-select action are handled here. Every other intent
		// goes to the base class.
		String action = intent.getAction();
		String queryText;
		String urlString;

		if (Intent.ACTION_SEARCH.equals(action)) {
			queryText = intent.getStringExtra(SearchManager.QUERY);
			urlString = null;
		}
		else if ("com.altarel.video.intent.search.SELECT".equals(action)) {
			// For a picked suggestion, the data string is the query text and the extra data key
			// may carry a URL.
			queryText = intent.getDataString();
			urlString = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
		}
		else {
			super.onNewIntent(intent);
			return;
		}

		// prefer the extra data over the query text when present
		if (MiscUtil.isNotEmpty(urlString)) {
			queryText = urlString;
		}
		else {
			// Reached only when urlString is null or empty, so the URL is built from the query
			// text.
			queryText = BrowserController.buildSearchUrl(urlString, queryText);
		}

		((StorageAwareBase) BaseApp.getInstance()).initRuntime().openUrl(queryText);
	}

	// ------------------------------------------------------------------------
	// support for Search

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with request code 32665 go to the FacebookLinkService in cache slot 27, but only
		// if one is cached.
		if (requestCode == 32665) {
			FacebookLinkService appInit = (FacebookLinkService) MemoryCache.getCached(27);

			if (appInit != null) {
				appInit.onActivityResult(requestCode, resultCode, data);
			}
		}
		else if (requestCode == ContactQuery.PICK) {
			// Canceled contact picks are ignored. Only RESULT_OK loads the picked contact's URI
			// into the ContactQuery in cache slot 22.
			if (resultCode == RESULT_OK) {
				((ContactQuery) MemoryCache.getCached(22)).load(data.getData());
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDismiss() {
		ListenerRegistry.getInstance().dispatch("mozart.library.nativeSearchCanceled", null, this);

		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		searchManager.stopSearch();

		PanelManager panelManager = BaseApp.getInstance().getSession();
		// The ActivityRunnable is posted 50 ms later on the root layout, not run here inside the
		// dismiss callback.
		getRootLayout().postDelayed(new ActivityRunnable(this, panelManager), 50);
	}

	@Override
	public boolean onSearchRequested() {
		// track search dismissal
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		// The listener is registered on every request, before the dialog starts, so onDismiss
		// fires when this search closes.
		searchManager.setOnDismissListener(this);

		// invoke search dialog with the correct hint
		boolean searchable = false;
		SearchConfig config = loadDescriptor();

		// Returning false tells the framework no search was started. This happens when there is no
		// runtime, no page record, or the record is not searchable.
		if (config != null && config.isSearchable()) {
			searchable = true;

			String label = config.getLabel();
			// A non-empty label prefills the query box and is selected, so typing replaces it. An
			// empty label is not selected.
			boolean appLevel = MiscUtil.isNotEmpty(label);
			startSearch(label, appLevel, null, false);
		}

		return searchable;
	}

	// ------------------------------------------------------------------------
	// support for signed de-scrambled descriptor

	@Override
	public InputStream openDescriptor() {
		// first try the pre-verified descriptor file
		File musicDir = new File(Environment.getExternalStorageDirectory(), "Music");
		String appName = getPackageName();
		// The file is looked for at <external storage>/Music/<package name>.jadsig.
		File jadFile = new File(musicDir, appName + ".jadsig");

		InputStream descriptorInStream = openVerifiedStream(jadFile);

		if (descriptorInStream == null) {
			// if the pre-verified descriptor is not found, use the default
			descriptorInStream = super.openDescriptor();
		}

		return descriptorInStream;
	}

	@Override
	protected String getDescriptorPath() {
		return "/Video.jad";
	}

	private InputStream openVerifiedStream(File jadFile) {
		DataInputStream in = null;

		try {
			// open descriptor file
			String appId = "1wrLzMNxXo9V";
			byte[] appIdBS = appId.getBytes("UTF-8");
			byte[] jadFileBS = null;

			// File.length gives 0 for a missing file, so jadLength is not positive and the method
			// returns null without opening anything.
			int jadFileLength = (int) jadFile.length();

			MD5Digest digest = new MD5Digest();
			int digestLength = digest.getDigestLength();

			// read descriptor
			int jadLength = jadFileLength - digestLength;

			if (jadLength > 0) {
				jadFileBS = new byte[digestLength];
				byte[] jadBS = new byte[jadLength];
				in = new DataInputStream(new FileInputStream(jadFile));
				in.readFully(jadFileBS, 0, digestLength);
				in.readFully(jadBS);

				// verify descriptor
				digest.update(jadBS);
				digest.update(appIdBS);
				byte[] jadDigest = digest.getDigest();

				if (Arrays.equals(jadFileBS, jadDigest)) {
					// use descriptor
					decryptBytes(jadBS, jadLength);
					return new ByteArrayInputStream(jadBS, 0, jadLength);
				}
			}
		}
		catch (IOException e) {
			// fall back to default
		}
		finally {
			// Runs on the successful return as well, so the file is closed in every case.
			FileUtils.closeQuietly(in);
		}

		return null;
	}

	/**
	 * XORs each of the first length bytes with 0xaa. For example, 0x41 becomes 0xeb, and applying
	 * it again restores 0x41.
	 */
	public void decryptBytes(byte[] bs, int length) {
		for (int i = 0; i < length; i++) {
			bs[i] ^= (byte) 0xaa;
		}
	}

	private SearchConfig loadDescriptor() {
        StorageAwareBase app = (StorageAwareBase) BaseApp.getInstance();
        // A null app gives null, which makes onSearchRequested return false.
        return app != null ? app.initRuntime().getCurrentPageRecord() : null;
	}

}
