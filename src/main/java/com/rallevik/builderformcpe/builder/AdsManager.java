package com.rallevik.builderformcpe.builder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.download.DownloadCountFetchListener;
import app.download.DownloadCountRepository;
import app.download.FetchFailureListener;
import app.fragments.ChoosePlaceFragment;
import app.fragments.MapBuilderFragment;
import app.mapmanager.BalanceStore;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;
import com.rallevik.builderformcpe.subscription.BillingUtils;

/**
 * The app's ads, all static: one interstitial and one rewarded ad kept loaded between screens, and
 * the banner in MainActivity. Premium users get no ads (the remove-ads button sells the
 * subscription), so every method returns at once for them.
 */
public class AdsManager {
    public static final String INTERSTITIAL_AD_UNIT = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String REWARDED_AD_UNIT = "YOUR_REWARDED_AD_UNIT_ID";
    public static final String BANNER_AD_UNIT = "YOUR_BANNER_AD_UNIT_ID";

    public static MaxInterstitialAd interstitialAd;
    public static MaxRewardedAd rewardedAd;

    /**
     * Preloads an interstitial and a rewarded ad; an ad that is already loaded is kept.
     */
    public static void load(Activity activity) {
        if (BillingUtils.isPremiumUser(activity)) return;
        if (interstitialAd == null) interstitialAd = new MaxInterstitialAd(INTERSTITIAL_AD_UNIT);
        if (!interstitialAd.isReady()) interstitialAd.loadAd();
        if (rewardedAd == null) rewardedAd = new MaxRewardedAd(REWARDED_AD_UNIT);
        if (!rewardedAd.isReady()) rewardedAd.loadAd();
    }

    /**
     * Puts a banner into MainActivity's banner slot.
     */
    public static void showBanner(MainActivity activity) {
        if (BillingUtils.isPremiumUser(activity)) return;
        FrameLayout slot = activity.findViewById(R.id.banner_container);
        MaxAdView banner = new MaxAdView(BANNER_AD_UNIT, activity);
        slot.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * activity.getResources().getDisplayMetrics().density)));
        banner.loadAd();
    }

    /**
     * Shows the interstitial only when one is loaded; otherwise does nothing.
     */
    public static void showONLY(Activity activity) {
        if (BillingUtils.isPremiumUser(activity)) return;
        if (interstitialAd != null && interstitialAd.isReady()) interstitialAd.showAd();
    }

    /**
     * Shows a rewarded ad. The reward is the price of one unlock (MapBuilderFragment.stepSize) in
     * diamonds; on the place screen it also unlocks the build button.
     */
    public static void loadAndShowRewarded(Activity activity) {
        if (BillingUtils.isPremiumUser(activity)) return;
        showRewarded(ad -> {
            BalanceStore balance = new BalanceStore(activity);
            balance.preferences.edit().putInt("balance", balance.getBalance() + MapBuilderFragment.stepSize).apply();
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.updateBalance();
                Fragment current = mainActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (current instanceof ChoosePlaceFragment) {
                    ChoosePlaceFragment.fab.setVisibility(View.VISIBLE);
                    ChoosePlaceFragment.watchButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows a rewarded ad for the download limit; on the reward the user's count is read again
     * and handed to the fragment, which moves the waiting time.
     */
    public static void showRewardedSubtractTime(ChoosePlaceFragment fragment, FirebaseAuth auth, DownloadCountRepository downloadHelper) {
        if (BillingUtils.isPremiumUser(fragment.getActivity())) return;
        showRewarded(ad -> FirebaseFirestore.b()
                .a("users").a(auth.getUid()).a()
                .addOnSuccessListener(new DownloadCountFetchListener(downloadHelper, fragment))
                .addOnFailureListener(new FetchFailureListener(downloadHelper)));
    }

    private static void showRewarded(MaxRewardedAd.RewardListener onReward) {
        if (rewardedAd == null) rewardedAd = new MaxRewardedAd(REWARDED_AD_UNIT);
        if (!rewardedAd.isReady()) rewardedAd.loadAd();
        rewardedAd.setListener(onReward);
        rewardedAd.showAd();
    }
}
