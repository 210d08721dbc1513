package com.rhythmnewmedia.sdk.display;

import com.rhythmnewmedia.sdk.NoAdReason;

/**
 * Stand-in for the Rhythm NewMedia ad SDK's AdEventListener (the SDK is not served): what an ad view
 * reports to its listener.
 */
public interface AdEventListener {
    void onWillRequestAd(AdView adView);

    void onNoAdReceived(AdView adView, NoAdReason reason);

    void onAdReceived(AdView adView);

    void onAdReady(AdView adView);
}
