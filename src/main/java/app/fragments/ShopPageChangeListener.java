package app.fragments;

import androidx.viewpager.widget.ViewPager;

import com.rallevik.builderformcpe.ActivityShop;

/**
 * A page the user picks becomes the shop's current page, so the auto-slide goes on from there.
 */
public class ShopPageChangeListener implements ViewPager.OnPageChangeListener {

    public final ActivityShop shop;

    public ShopPageChangeListener(ActivityShop activityShop) {
        shop = activityShop;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        shop.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
