/*
 * Click listener that starts the in-app purchase flow for the product id "weekly_sub" through the
 * activity it was built with.
 */
package app.fragments;

import android.view.View;

import com.rallevik.builderformcpe.MainActivity;

public class WeeklySubscriptionListener implements View.OnClickListener {
    public final MainActivity activity;
    public WeeklySubscriptionListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.launchInAppPurchaseFlow("weekly_sub");
    }
}
