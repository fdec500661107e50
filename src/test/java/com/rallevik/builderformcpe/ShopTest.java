/*
 * Robolectric tests of the subscription shop and of how MainActivity changes between unpaid and
 * premium, run against the stub billing client BillingClientImpl. Each test seeds that stub with a
 * product or a purchase. start then installs a fresh phone folder and goes through host Start, and
 * the test fetches the activities it reached by class. The rate manager's shared instance is
 * cleared before each test and the billing stub reset after it, so seeded products and purchases
 * do not carry over. idle advances the main looper's clock, which drives the shop's timed page
 * slides, the billing callbacks and the pulse animation.
 */
package com.rallevik.builderformcpe;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import b.d.a.a.BillingClientImpl;

import com.rallevik.builderformcpe.subscription.BillingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Phone;
import host.Start;
import rate.dialog.core.RateManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Clears the rate manager's shared instance so a launch count left by another test does
        // not carry over.
        RateManager.instance = null;
    }

    @After
    public void tearDown() {
        // Resets the billing stub's static state after each test.
        BillingClientImpl.reset();
    }

    private Start start() throws Exception {
        // Makes a new phone folder on each call; each test calls this once, since newFolder
        // rejects a name already made.
        Phone.install(folder.newFolder("phone"));
        return new Start().launch();
    }

    private static void idle(long millis) {
        // Runs every looper task that falls due within millis of the current clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void shopSlidesShowsPricesAndAPurchaseNotCompletedLeavesUserUnpaid() throws Exception {
        // The product is seeded before launch so the shop reads its price and period when it
        // starts.
        BillingClientImpl.giveProduct("weekly_sub", "$1.99", "P1W");
        ActivityShop shop = start().get(ActivityShop.class);
        assertEquals("$1.99", shop.priceLabel.getText().toString());
        assertEquals(shop.getString(R.string.week), shop.billingLabel.getText().toString());
        assertEquals(3, shop.tabLayout.getTabCount());

        int[] pages = new int[4];
        for (int i = 0; i < pages.length; i++) {
            // Each 5 s step lets the pager advance once: from page 0 it goes to 1 and 2, wraps to
            // 0, then goes on to 1.
            idle(5000);
            pages[i] = shop.viewPager.getCurrentItem();
        }
        assertArrayEquals(new int[]{1, 2, 0, 1}, pages);
        assertEquals(1, shop.tabLayout.getSelectedTabPosition());
        // After the user moves to page 2, the next tick continues from there and wraps to 0.
        shop.viewPager.setCurrentItem(2); // the user picks the last page
        idle(5000);
        assertEquals(0, shop.viewPager.getCurrentItem());

        shop.trialButton.performClick(); // the unpaid stand-in ends the flow without a purchase
        // idle(0) runs the billing callback that is already due, which shows the toast.
        idle(0);
        assertEquals("Purchase Cancelled...", ShadowToast.getTextOfLatestToast());
        assertFalse(BillingUtils.isPremiumUser(shop));
        // A cancelled purchase leaves the shop open.
        assertFalse(shop.isFinishing());

        shop.termsLabel.performClick();
        assertEquals("http://policy.example/terms_of_use.html", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.privacyLabel.performClick();
        assertEquals("http://policy.example/privacy_policy.html", shadowOf(shop).getNextStartedActivity().getDataString());
        shop.closeButton.performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void unpaidMainOffersShopRemoveAdsAndFindsNoSubscription() throws Exception {
        BillingClientImpl.giveProduct("weekly_sub", "$1.99", "P1W");
        MainActivity main = start().get(MainActivity.class);
        Menu menu = main.navigationView.getMenu();
        assertEquals(View.VISIBLE, main.balanceText.getVisibility());
        // Unpaid users see the premium drawer entry and not the offline one; the premium test
        // checks that both flip.
        assertTrue(menu.findItem(R.id.drawer_premium).isVisible());
        assertFalse(menu.findItem(R.id.drawer_offline).isVisible());

        // With no purchase seeded in the stub, restore reports that nothing was found.
        menu.performIdentifierAction(R.id.drawer_restore, 0);
        idle(0);
        assertEquals("Subscription not found", ShadowToast.getTextOfLatestToast());

        main.premiumIcon.performClick();
        assertEquals(ActivityShop.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ShadowChoreographer.setPaused(true); // frames follow the clock, so the pulse can be seen
        main.removeAdsButton.performClick();
        View popup = main.removeAdsDialog.getWindow().getDecorView();
        assertEquals("$1.99", text(popup, R.id.subs_price));
        assertEquals(main.getString(R.string.week), text(popup, R.id.label_billing));
        for (int frame = 0; frame < 36; frame++) idle(16); // 0.6 s of frames
        // After about 0.58 s of frames, the buy button's pulse has scaled it above 1.05.
        assertTrue(popup.findViewById(R.id.buy_trial).getScaleX() > 1.05f);
        popup.findViewById(R.id.button_close).performClick();
        assertFalse(main.removeAdsDialog.isShowing());
    }

    @Test
    public void purchaseGrantsPremiumRecreatingMainOnce() throws Exception {
        // A seeded purchase makes the user premium once start's billing check has run; idle(3000)
        // runs the callbacks due in that span.
        BillingClientImpl.givePurchase("weekly_sub", true);
        Start start = start();
        idle(3000);
        MainActivity main = start.get(MainActivity.class);
        assertTrue(BillingUtils.isPremiumUser(main));
        // every MainActivity create counts a launch: the first one and its one recreate
        assertEquals(2, main.getSharedPreferences("android_rate_pref_file", 0).getInt("android_rate_launch_times", 0));
        // Being premium finishes the shop that start opened on top.
        assertTrue(start.get(ActivityShop.class).isFinishing());
        Menu menu = main.navigationView.getMenu();
        assertEquals(View.GONE, main.balanceText.getVisibility());
        assertFalse(menu.findItem(R.id.drawer_premium).isVisible());
        assertTrue(menu.findItem(R.id.drawer_offline).isVisible());

        main.premiumIcon.performClick();
        idle(0);
        // A premium user tapping the icon stays where they are and gets a snackbar instead of the
        // shop.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.message_premium),
                text(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
    }
}
