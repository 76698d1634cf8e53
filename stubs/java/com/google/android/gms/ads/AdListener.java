// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service not rebuilt here:
// the ad callbacks, run on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
