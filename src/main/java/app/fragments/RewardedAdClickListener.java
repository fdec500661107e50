/*
 * On click, passes the owning fragment's activity to AdsManager.loadAndShowRewarded.
 */
package app.fragments;

import android.view.View;

import com.rallevik.builderformcpe.builder.AdsManager;

public class RewardedAdClickListener implements View.OnClickListener {
    public final ChoosePlaceFragment owner;

    public RewardedAdClickListener(ChoosePlaceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AdsManager.loadAndShowRewarded(owner.getActivity());
    }
}
