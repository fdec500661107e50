// Stands in for AppLovin MAX's full-screen interstitial ad (not served). A plain ad with no
// network behind it: loadAd() makes it ready, showAd() "shows" a ready ad, which uses it up,
// so it has to be loaded again before the next show.
package com.applovin.mediation.ads;

public class MaxInterstitialAd {
    public final String adUnitId;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
    }
}
