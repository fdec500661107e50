// Stands in for AppLovin MAX's rewarded ad (not served). A plain ad with no network behind it:
// loadAd() makes it ready; showAd() "shows" a ready ad, using it up, and once the user has
// watched it (posted to the main thread) reports the reward to the listener set at that time.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

public class MaxRewardedAd {
    public interface RewardListener {
        void onUserRewarded(MaxRewardedAd ad);
    }

    public final String adUnitId;
    private boolean ready;
    private RewardListener listener;

    public MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        final RewardListener rewardListener = listener;
        if (rewardListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> rewardListener.onUserRewarded(this));
        }
    }
}
