/*
 * Click listener that opens the terms-of-use page by starting an ACTION_VIEW intent from the shop
 * activity.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallevik.builderformcpe.ActivityShop;

/**
 * Opens the terms of use in the browser.
 */
public class TermsClickListener implements View.OnClickListener {

    public final ActivityShop shop;

    public TermsClickListener(ActivityShop activityShop) {
        shop = activityShop;
    }

    @Override
    public void onClick(View v) {
        // If no installed app handles ACTION_VIEW for this address, startActivity throws
        // ActivityNotFoundException.
        shop.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/terms_of_use.html")));
    }
}
