// Stands in for AppLovin MAX's banner view (not served). A plain banner with no network behind
// it: once loadAd() is called it shows a grey "Advertisement" strip where the banner would be.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MaxAdView extends TextView {
    public final String adUnitId;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setVisibility(GONE);
    }

    public void loadAd() {
        setText("Advertisement");
        setVisibility(VISIBLE);
    }
}
