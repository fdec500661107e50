/*
 * Click handler that finishes the shop activity it was created with, closing that screen.
 */
package app.fragments;

import android.view.View;

import com.rallevik.builderformcpe.ActivityShop;

public class ShopCloseListener implements View.OnClickListener {

	public final ActivityShop shop;

	public ShopCloseListener(ActivityShop activityShop) {
		shop = activityShop;
	}

	@Override
	public void onClick(View v) {
		shop.finish();
	}
}
