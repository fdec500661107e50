package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallevik.builderformcpe.ActivityShop;

/**
 * Opens the privacy policy in the browser, the page the drawer's privacy item opens.
 */
public class PrivacyClickListener implements View.OnClickListener {

    public final ActivityShop shop;

    public PrivacyClickListener(ActivityShop activityShop) {
        shop = activityShop;
    }

    @Override
    public void onClick(View v) {
        shop.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy_policy.html")));
    }
}
