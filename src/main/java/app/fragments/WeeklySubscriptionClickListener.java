/*
 * Click handler that starts the shop's in-app purchase flow for the product id weekly_sub.
 */
package app.fragments;

import android.view.View;

import com.rallevik.builderformcpe.ActivityShop;

public class WeeklySubscriptionClickListener implements View.OnClickListener {

	public final ActivityShop shop;

	public WeeklySubscriptionClickListener(ActivityShop activityShop) {
		shop = activityShop;
	}

	@Override
	public void onClick(View v) {
		shop.launchInAppPurchaseFlow("weekly_sub");
	}
}
