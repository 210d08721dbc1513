/*
 * Shows one interstitial ad whose settings come from the current item of a cached ad manager, then
 * closes itself. onCreate configures the ad SDK from those settings and asks for an ad, and the
 * SDK answers through the AdEventListener callbacks. If no ad arrives, the activity finishes with
 * RESULT_CANCELED. When the ad is ready, onAdReady wraps it in a centering container, may slide it
 * in, and schedules dismissRunnable after delay plus duration. A tap on the dismiss button
 * finishes with RESULT_OK, and onDestroy cancels any pending runnable and releases the manager's
 * playlist.
 */
package com.altarel.android.app.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pv.android.verizon.avod.R;
import com.rhythmnewmedia.sdk.AdParameters;
import com.rhythmnewmedia.sdk.NoAdReason;
import com.rhythmnewmedia.sdk.display.AdEventListener;
import com.rhythmnewmedia.sdk.display.AdView;
import com.rhythmnewmedia.sdk.display.InterstitialAdView;

import unnamed.AdTransitionRunnable;
import unnamed.AdManager2;
import unnamed.BaseApp;
import unnamed.AlertListener;
import unnamed.MemoryCache;
import unnamed.RhythmNewMediaAd;

public class RhythmNewMediaAdActivity extends Activity implements View.OnClickListener, AdEventListener {
    /**
     * Taken from the cache in onCreate and used again in onDestroy, so the cached manager must
     * outlive this activity.
     */
    private AdManager2 adManager;
    private RhythmNewMediaAd adSettings;

    private InterstitialAdView interstitialView;
    private LinearLayout adContainer;
    private Handler handler;
    /**
     * Bound to this activity when it is built. It is posted only in onAdReady and removed in
     * onClick and onDestroy.
     */
    private Runnable dismissRunnable = new AdTransitionRunnable(this);

    // Static accessors so that the transition runnable can reach this activity's private members
    public static Animation invokeCreateAnimation(RhythmNewMediaAdActivity activity, int category) {
        // Can return null for category 5 or any value outside 1 to 4, so callers must check the
        // result.
        return activity.createAnimation(category);
    }

    public static LinearLayout getAdContainer(RhythmNewMediaAdActivity activity) {
        return activity.adContainer;
    }

    public static Runnable getDismissRunnable(RhythmNewMediaAdActivity activity) {
        return activity.dismissRunnable;
    }

    public static Handler getHandler(RhythmNewMediaAdActivity activity) {
        return activity.handler;
    }

    public static RhythmNewMediaAd getAdSettings(RhythmNewMediaAdActivity activity) {
        return activity.adSettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cache slot 26 must hold an AdManager2 whose current item is a RhythmNewMediaAd. If the
        // slot is empty, the next line throws NullPointerException, and a different type throws
        // ClassCastException.
        adManager = (AdManager2) MemoryCache.getCached(26);
        adSettings = (RhythmNewMediaAd) adManager.getCurrentItem();

        setContentView(R.layout.main);
        handler = new Handler();

        // Create an interstitial ad view.
        AdParameters.setAppId(adSettings.getKey());
        // The app id and test mode are set on the static AdParameters before the view is built and
        // the ad is requested.
        AdParameters.setTestMode(false);
        interstitialView = new InterstitialAdView(this);

        interstitialView.setAdEventListener(this);
        interstitialView.setTargeting(adSettings.getTargeting());
        interstitialView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Create centering linear layout
        adContainer = new LinearLayout(this);
        // The container fills its parent and centers its child, so the wrap-content ad view sits
        // in the middle. It is not attached to the screen until onAdReady.
        adContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        adContainer.setGravity(Gravity.CENTER);

        // The outcome comes back through onNoAdReceived or onAdReady, not as a return value.
        interstitialView.requestNewAd();
        BaseApp.getInstance().openPage(null, (AlertListener) null);
    }

    @Override
    public void onWillRequestAd(AdView adView) {
        // This method will get called before the ad view requests a
        // new ad.
    }

    @Override
    public void onNoAdReceived(AdView adView, NoAdReason reason) {
        // The container was never attached and dismissRunnable was never posted, so finishing here
        // leaves nothing behind on screen.
        Log.i("AdActivity", "no ad available");
        BaseApp.getInstance().flushAsync();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onAdReceived(AdView adView) {
        // This method will get called each time a valid ad is
        // received.
    }

    @Override
    public void onAdReady(AdView adView) {
        // mainView comes from the R.layout.main content set in onCreate.
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainView);
        interstitialView.setBackgroundColor(Color.BLACK);
        adContainer.addView(interstitialView);

        // Add dismiss view
        View dismissLayout = getLayoutInflater().inflate(R.layout.adview, interstitialView, false);
        interstitialView.addView(dismissLayout);
        Button dismissButton = (Button) dismissLayout.findViewById(R.id.dismiss);
        dismissButton.setOnClickListener(this);

        // Show the layout
        Animation animation = null;
        int adCategory = adSettings.getCategory();
        // Categories -1 and 5 get no animation. The check keeps setDuration from being called on a
        // null result.
        if (adCategory != -1 && adCategory != 5) {
            animation = createAnimation(adCategory);
            // The slide-in lasts getDelay milliseconds, which is why the delay is also added to
            // the dismiss timer below.
            animation.setDuration(adSettings.getDelay());
            animation.setInterpolator(new LinearInterpolator());
            adContainer.setAnimation(animation);
        }

        BaseApp.getInstance().flushAsync();
        // The container is attached only now, after the ad view and dismiss button are inside it.
        mainLayout.addView(adContainer);
        if (animation != null) {
            adContainer.startAnimation(animation);
        }

        // Removing first means a repeated onAdReady call leaves one pending dismissal, not two.
        handler.removeCallbacks(dismissRunnable);
        // For example, with delay 500 and duration 5000, the runnable fires 5500 ms after this
        // call, so the ad stays fully in place for 5000 ms after sliding in.
        handler.postDelayed(dismissRunnable, adSettings.getDuration() + adSettings.getDelay());
    }

    @Override
    public void onClick(View view) {
        // Cancels the timed dismissal so it cannot run after the user has already closed the ad.
        handler.removeCallbacks(dismissRunnable);
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.mainView);
        mainLayout.removeView(adContainer);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers exits that did not pass through onClick, such as the no-ad path or the
        // system destroying the activity.
        handler.removeCallbacks(dismissRunnable);
        // The page that waited for the ad is shown once the ad is gone.
        adManager.releasePlaylist();
    }

    private Animation createAnimation(int category) {
        // All values are fractions of the parent size, and every axis starts and ends at 0. Each
        // case changes only the starting offset, so the ad always ends at its laid-out position.
        int fromXType = Animation.RELATIVE_TO_PARENT;
        int toXType = Animation.RELATIVE_TO_PARENT;
        float fromXValue = 0;
        float toXValue = 0;

        int fromYType = Animation.RELATIVE_TO_PARENT;
        int toYType = Animation.RELATIVE_TO_PARENT;
        float fromYValue = 0;
        float toYValue = 0;
        switch (category) {
        case 4: // bottom up
            fromYValue = 1;
            break;
        case 1: // left to right
            fromXValue = -1;
            toXValue = 0;
            break;
        case 2: // right to left
            fromXValue = 1;
            break;
        case 3: // top down
            fromYValue = -1;
            toYValue = 0;
            break;
        case 5: // no animation
        default:
            return null;
        }

        // For example, category 1 starts one parent width to the left (x = -1) and moves to x = 0,
        // with y staying at 0.
        return new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
    }
    
}
