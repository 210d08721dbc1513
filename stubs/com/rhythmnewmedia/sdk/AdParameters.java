package com.rhythmnewmedia.sdk;

/**
 * Stand-in for the Rhythm NewMedia ad SDK's AdParameters (the SDK is not served): it keeps the
 * settings the app gives; no ad is ever served from them.
 */
public final class AdParameters {
    private static String appId;
    private static boolean testMode;

    private AdParameters() {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setTestMode(boolean on) {
        testMode = on;
    }
}
