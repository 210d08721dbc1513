package com.rhythmnewmedia.sdk;

/**
 * Stand-in for the Rhythm NewMedia ad SDK's NoAdReason (the SDK is not served): why an ad view got
 * no ad. The stand-in serves no ads, so it always reports NO_AD.
 */
public enum NoAdReason {
    NO_AD
}
