/*
 * Loads one interstitial at a time and hands control back to the screen through AdListener. Each
 * reloadAd call builds a fresh ad whose callbacks update adState before they notify the listener.
 * showAd falls back to ADIsClosed, so the screen's next step runs whether or not an ad loaded. The
 * public fields are read and written by the screens directly.
 */
package com.soltanor.cleanerApp.cpu;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soltanor.cleanerApp.ExpressApplication;

/**
 * The interstitial shown when a clean, boost or game ends. The screen marks its work completed;
 * then a loaded ad is shown, and when it closes (or when there is none, at once) the listener's
 * ADIsClosed opens what comes next. No ad is loaded once premium is bought. The results of the
 * work ride along for the done screen: cleanSize starts at 0, cleanedSize and processCount at -1.
 */
public class AdManager {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public enum AdState {
        Loading, Loaded, Failed, Closed
    }

    public interface AdListener {
        void ADLoaded();

        void ADIsClosed();
    }

    private final Context context;
    private final AdListener listener;
    private InterstitialAd interstitialAd;
    /**
     * Starts as Failed, so before any load, and with premium, the state reads as no ad.
     */
    public AdState adState = AdState.Failed;
    public boolean isCompleted = false;
    public boolean shouldShowAd = false;
    public long cleanSize = 0;
    public long cleanedSize = -1;
    public int processCount = -1;

    public AdManager(Context context, AdListener listener) {
        this.context = context;
        this.listener = listener;
        // The load starts at once, so the ad may be ready by the time completed is called.
        reloadAd();
    }

    public void reloadAd() {
        if (ExpressApplication.premiumPurchased) {
            // With no ad object, showAd always takes the no-ad branch.
            interstitialAd = null;
            adState = AdState.Failed;
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adState = AdState.Loaded;
                // The state is Loaded before the listener runs, so the listener reads the new
                // state.
                listener.ADLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load calls nothing on the listener; a later showAd goes straight to
                // ADIsClosed.
                adState = AdState.Failed;
            }

            @Override
            public void onAdClosed() {
                adState = AdState.Closed;
                // A shown ad is not loaded again here; a new one needs another reloadAd call.
                listener.ADIsClosed();
            }
        });
        adState = AdState.Loading;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the loaded ad, or, with none, goes straight on as if it had been closed. */
    public void showAd() {
        // isLoaded is false while the load is still running, so a loading ad is skipped, not
        // waited for.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            listener.ADIsClosed();
        }
    }

    public void completed() {
        isCompleted = true;
        // Both flags are set before showAd, so listener code that runs from it sees them.
        shouldShowAd = true;
        showAd();
    }
}
