package com.rhythmnewmedia.sdk.display;

import android.content.Context;

/**
 * Stand-in for the Rhythm NewMedia ad SDK's InterstitialAdView (the SDK is not served): a full-screen
 * ad view that, like AdView here, serves no ads.
 */
public class InterstitialAdView extends AdView {

    public InterstitialAdView(Context context) {
        super(context);
    }
}
