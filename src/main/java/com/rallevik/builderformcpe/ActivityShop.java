/*
 * Shows the premium subscription offer: a pager of feature slides that advances by itself, a
 * pulsing trial button, and labels for price, billing period, terms and privacy. onCreate builds
 * the slide items and views and attaches the click and page listeners. refresh, which closes the
 * screen for premium users, and updateSubPrices, which fills the price labels, override hooks of
 * the billing base class. handler and slideTask form the auto-scroll loop, which starts in
 * onResume, stops in onPause, and keeps its position in currentPage.
 */
package com.rallevik.builderformcpe;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import app.fragments.PrivacyClickListener;
import app.fragments.ShopCloseListener;
import app.fragments.ShopPageChangeListener;
import app.fragments.TermsClickListener;
import app.fragments.WeeklySubscriptionClickListener;
import app.shop.ShopPagerAdapter;

import b.d.a.a.j_2;

import com.rallevik.builderformcpe.data.model.ShopItem;
import com.rallevik.builderformcpe.subscription.BillingUtils;
import com.rallevik.builderformcpe.subscription.PlayBillingHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.Map;

public class ActivityShop extends PlayBillingHelper {


    public final static int initialIndex = 0;
    public ImageView closeButton;
    public TextView billingLabel, priceLabel, termsLabel, privacyLabel;
    public ShopPagerAdapter pagerAdapter;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ConstraintLayout trialButton;

    public ShopItem[] shopItems;


    // pager auto-scroll
    public Handler handler;
    /**
     * Milliseconds between automatic slides, used for the first post in onResume and for every
     * re-post.
     */
    public int slideDelay = 5000;
    /**
     * Page index slideTask last moved to; it starts at 0 to match the pager's first page.
     */
    public int currentPage = 0;

    /**
     * Each run moves the pager one page and re-posts itself, so the chain continues until onPause
     * removes it. currentPage resets to 0 once it is the last page.
     */
    public Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            // With three items the pages go 0 to 1, 1 to 2, then 2 back to 0.
            if (pagerAdapter.items.length - 1 == currentPage) {
                currentPage = 0;
            } else {
                currentPage += 1;
            }
            viewPager.setCurrentItem(currentPage, true);

            handler.postDelayed(this, slideDelay);
        }
    };

    @Override
    public void refresh() {
        // Closes the shop when BillingUtils reports the user as premium, so there is nothing left
        // to buy.
        if (BillingUtils.isPremiumUser(this)) finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh(); // granted before this screen connected: billing won't call refresh() again

        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared, or
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.black));

        initShopItems();

        setContentView(R.layout.layout_activity_shop);
        viewPager = findViewById(R.id.container_pager);
        tabLayout = findViewById(R.id.container_pager_dots);
        closeButton = findViewById(R.id.button_close);
        trialButton = findViewById(R.id.buy_trial);

        termsLabel = findViewById(R.id.label_terms);
        privacyLabel = findViewById(R.id.label_privacy);
        TextView title_button = findViewById(R.id.label_cost_1);
        TextView title_trial = findViewById(R.id.label_trial_title);
        billingLabel = findViewById(R.id.label_billing);
        ImageView hot_tag = findViewById(R.id.iv_hot_tag);
        priceLabel = findViewById(R.id.subs_price);

        LinearLayout lyDescription = findViewById(R.id.lyt_trial_description);



        // Created on the main thread, so it posts to the main looper and slideTask can change the
        // pager from there.
        handler = new Handler();

        // Grows the trial button to 1.1 times its size over 666 ms, then REVERSE with INFINITE
        // repeats shrinks it back and loops for as long as the screen exists.
        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(trialButton,
                PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f));
        scaleDown.setDuration(666);
        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.start();


        // Each listener receives this activity so it can reach the shop's views and billing
        // methods.
        viewPager.addOnPageChangeListener(new ShopPageChangeListener(this));

        closeButton.setOnClickListener(new ShopCloseListener(this));

        termsLabel.setOnClickListener(new TermsClickListener(this));

        privacyLabel.setOnClickListener(new PrivacyClickListener(this));

        trialButton.setOnClickListener(new WeeklySubscriptionClickListener(this));


        initShopItems();

        // The adapter takes the array from the latest initShopItems call, and setupWithViewPager
        // with autoRefresh true keeps the dot tabs in step with the adapter's pages.
        pagerAdapter = new ShopPagerAdapter(this, shopItems);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager, true);

    }

    @Override
    public void updateSubPrices(Map<String, j_2> subDetailsMap) {

        // Reads the "weekly_sub" entry. When its inner list holds two or more elements the second
        // is shown, otherwise the first. The element's a field becomes the price text and its b
        // field is turned into the period label.
        if (subDetailsMap.get("weekly_sub").h.get(0).b.a.size() >= 2) {
            priceLabel.setText(subDetailsMap.get("weekly_sub").h.get(0).b.a.get(1).a);

            String billingPeriod = subDetailsMap.get("weekly_sub").h.get(0).b.a.get(1).b;
            billingLabel.setText(equivalentBillingPeriod(billingPeriod));
        } else {
            priceLabel.setText(subDetailsMap.get("weekly_sub").h.get(0).b.a.get(0).a);

            String billingPeriod = subDetailsMap.get("weekly_sub").h.get(0).b.a.get(0).b;
            billingLabel.setText(equivalentBillingPeriod(billingPeriod));
        }

        super.updateSubPrices(subDetailsMap);
    }

    /**
     * Maps ISO 8601 period codes to localized labels, for example "P1W" to R.string.week. Any
     * other code gives an empty label, and billingPeriod must not be null, because a switch on a
     * null String throws NullPointerException.
     */
    public final String equivalentBillingPeriod(String billingPeriod) {
        switch (billingPeriod) {
            case "P1M":
                return getResources().getString(R.string.one_month);
            case "P3M":
                return getResources().getString(R.string.three_month);
            case "P6M":
                return getResources().getString(R.string.six_month);
            case "P1Y":
                return getResources().getString(R.string.year);
            case "P1W":
                return getResources().getString(R.string.week);
            default:
                return "";
        }
    }


    /**
     * Builds the three slides in display order; each takes a title, a description and a drawable.
     */
    public final void initShopItems() {
        shopItems = new ShopItem[]{
                new ShopItem(getResources().getString(R.string.premium_acces), getResources().getString(R.string.build_unlimited_structures), R.drawable.shop_1),
                new ShopItem(getResources().getString(R.string.no_ads), getResources().getString(R.string.remove_ads), R.drawable.shop_2),
                new ShopItem(getResources().getString(R.string.unlimited), getResources().getString(R.string.structures_updated), R.drawable.shop_3)
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending slide so the auto-scroll chain stops while the screen is hidden.
        handler.removeCallbacks(slideTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first slide comes slideDelay ms after the screen resumes, and each run then
        // schedules the next.
        handler.postDelayed(slideTask, slideDelay);
    }

}
