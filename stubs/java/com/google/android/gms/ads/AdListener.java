// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): see InterstitialAd.java.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
