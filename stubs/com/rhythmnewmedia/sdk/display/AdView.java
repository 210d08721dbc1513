package com.rhythmnewmedia.sdk.display;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.rhythmnewmedia.sdk.NoAdReason;

/**
 * Stand-in for the Rhythm NewMedia ad SDK's AdView (the SDK is not served). It serves no ads: a
 * request tells the listener, on the main thread, that it will request an ad and then that no ad
 * came. It has no ad server, so it sends no request anywhere.
 */
public class AdView extends FrameLayout {
    private AdEventListener listener;
    private String targeting;

    public AdView(Context context) {
        super(context);
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void setTargeting(String targeting) {
        this.targeting = targeting;
    }

    /** Reports no ad to the listener, as the SDK does when its server has none. */
    public void requestNewAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onWillRequestAd(AdView.this);
                    listener.onNoAdReceived(AdView.this, NoAdReason.NO_AD);
                }
            }
        });
    }

    /** The ad server's address: none in the stand-in. */
    public String getServerUrl() {
        return null;
    }

    /** Sends nothing: the stand-in has no ad server. */
    public void sendRequest(String url) {
    }
}
