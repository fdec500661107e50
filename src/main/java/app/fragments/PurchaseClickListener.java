/*
 * On click, starts the owning ChoosePlaceFragment's in-app purchase flow for the "weekly_sub"
 * product.
 */
package app.fragments;

import android.view.View;

public class PurchaseClickListener implements View.OnClickListener {

    public final ChoosePlaceFragment owner;

    public PurchaseClickListener(ChoosePlaceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.launchInAppPurchaseFlow("weekly_sub");
    }
}
