/*
 * Drives MainActivity under Robolectric through the rewarded-ad balance and the limit on builds of
 * one catalogue building. Each test starts from a sample phone installed in a temporary folder,
 * with a weekly subscription offered for $1.99. It taps real views and, after each tap, idles the
 * main looper or waits on the screen's loadTask or buildTask futures, so background work has ended
 * before anything is asserted. Build counts and times are checked in the user's record, read back
 * from the Firestore store the app writes to, under users/ plus the signed-in uid.
 */
package com.rallevik.builderformcpe;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.dialog.AnimatedDialog;
import app.download.DownloadCountRepository;
import app.fragments.AllBuildingsFragment;
import app.fragments.ChoosePlaceFragment;
import app.fragments.MapBuilderFragment;
import app.fragments.ResultFragment;
import b.d.a.a.BillingClientImpl;
import b.j.c.x.e0.m;
import b.j.c.x.h_2;

import com.google.firebase.firestore.FirebaseFirestore;
import com.rallevik.builderformcpe.builder.AdsManager;
import com.rallevik.builderformcpe.data.model.DownloadCountModel;
import com.rallevik.builderformcpe.subscription.BillingUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import host.Phone;
import host.Start;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiamondsLimitTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The stored uploadDateTime and SubtractTime strings are parsed with this pattern, so it has
     * to match the form the app writes them in; parse throws ParseException on text it cannot
     * read.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Both ad fields are static, so they outlive a test in the same JVM; clearing them means
        // no loaded ad is carried over from the previous test.
        AdsManager.interstitialAd = null;
        AdsManager.rewardedAd = null;
        // The only product offered; its price is what the limit dialog must show in subs_price.
        BillingClientImpl.giveProduct("weekly_sub", "$1.99", "P1W");
        // The TemporaryFolder rule deletes this folder after each test, so files the app writes in
        // one test are gone before the next.
        Phone.install(folder.newFolder("phone"));
        Phone.fillSample();
        main = new Start().launch().get(MainActivity.class);
    }

    @After
    public void unpay() {
        // Resets the billing client's state after each test, so the product given here is not seen
        // by a later test.
        BillingClientImpl.reset();
    }

    @Test
    public void watchedAdsRaiseBalanceAndUnlockBuilding() throws Exception {
        // The balance starts at 0; one ad in the balance dialog adds MapBuilderFragment.stepSize
        // and closes the dialog.
        assertEquals("0", main.balanceText.getText().toString());
        AnimatedDialog dialog = balanceDialog();
        button(dialog, R.string.watch_ad).performClick();
        // idleFor moves the looper clock on by 500 ms, so work posted with a delay up to then also
        // runs, not only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("" + MapBuilderFragment.stepSize, main.balanceText.getText().toString());
        assertFalse(dialog.isShowing());
        dialog = balanceDialog();
        button(dialog, R.string.close).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());

        openPlace();
        // On the place screen the build button stays hidden until an ad is watched; that ad swaps
        // the watch button for the build button and credits the balance a second time, so it reads
        // 2 × stepSize.
        assertEquals(View.GONE, ChoosePlaceFragment.fab.getVisibility());
        ChoosePlaceFragment.watchButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, ChoosePlaceFragment.fab.getVisibility());
        assertEquals(View.GONE, ChoosePlaceFragment.watchButton.getVisibility());
        assertEquals("" + 2 * MapBuilderFragment.stepSize, main.balanceText.getText().toString());
    }

    @Test
    public void fourthBuildWithinSixHoursIsRefusedUntilAdsCutTheWaitOrItPasses() throws Exception {
        ChoosePlaceFragment place = openPlace();
        // Three builds are allowed: after each one, downloadCount in the stored record equals the
        // build number.
        for (int n = 1; n <= 3; n++) {
            build(place);
            assertEquals((long) n, stored(place).get("downloadCount"));
            shown().getFragmentManager().popBackStack();
            shadowOf(getMainLooper()).idle();
            // Going back restarts the place screen's load; get() blocks until it ends, and the
            // idle that follows delivers its result, so the next tap sees the new count.
            place.loadTask.get();
            shadowOf(getMainLooper()).idle();
        }
        AlertDialog limit = tapRefused(place);
        // The fourth tap is refused with a wait of at most six hours from the last write; either
        // 6h 00m 00s or 5h 5Xm XXs is accepted, because seconds may have passed since the third
        // build.
        assertTrue(text(limit, R.id.tv_time_left).matches("5h 5\\dm \\d\\ds|6h 00m 00s"));
        assertEquals("$1.99", text(limit, R.id.subs_price));

        // each ad moves the end of the wait to 3 h, 1.5 h, 45 min past the last write; then greyed
        String upload = (String) stored(place).get("uploadDateTime");
        // Worked example: if the last write was at 12:00:00, the three ads put SubtractTime at
        // 15:00:00, 13:30:00 and 12:45:00. Each ad closes the dialog, and the next refused tap
        // shows it again, with the watch button enabled after the first two ads and disabled after
        // the third.
        for (long minutes : new long[]{180, 90, 45}) {
            limit.findViewById(R.id.buttonWatchToUnlock).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(limit.isShowing());
            // The gap in milliseconds between SubtractTime and the unchanged upload time, cut down
            // to whole minutes.
            long cut = TIME.parse((String) stored(place).get("SubtractTime")).getTime() - TIME.parse(upload).getTime();
            assertEquals(minutes, TimeUnit.MILLISECONDS.toMinutes(cut));
            limit = tapRefused(place);
            assertEquals(minutes != 45, limit.findViewById(R.id.buttonWatchToUnlock).isEnabled());
        }
        // Because the wait now ends 45 minutes after the last write, less than 45 minutes remain.
        assertTrue(text(limit, R.id.tv_time_left).matches("0h 4\\dm \\d\\ds"));
        limit.findViewById(R.id.buy_trial).performClick();
        shadowOf(getMainLooper()).idle();
        // The trial purchase is expected to end cancelled: a toast says so and premium stays off.
        assertEquals("Purchase Cancelled...", ShadowToast.getTextOfLatestToast());
        assertFalse(BillingUtils.isPremiumUser(main));
        limit.findViewById(R.id.button_close).performClick();
        assertFalse(limit.isShowing());

        // six hours on (the stored write moved back), the screen opened again builds and counts from 1
        DownloadCountModel record = new h_2(stored(place)).b(DownloadCountModel.class);
        record.setUploadDateTime(TIME.format(TIME.parse(upload).getTime() - TimeUnit.HOURS.toMillis(7)));
        new DownloadCountRepository().setDownloadCount(main, record, place.auth.getUid());
        shown().getFragmentManager().popBackStack();
        // The pop leaves the place screen, so a world is picked again to get a new
        // ChoosePlaceFragment that loads the changed record.
        place = pickWorld();
        build(place);
        // Once the wait is over, downloadCount starts again at 1 and SubtractCount at 0.
        assertEquals(1L, stored(place).get("downloadCount"));
        assertEquals(0L, stored(place).get("SubtractCount"));

        // a stored count of 4 is no third build: it builds unchecked and counts on
        record.setDownloadCount(4);
        new DownloadCountRepository().setDownloadCount(main, record, place.auth.getUid());
        shown().getFragmentManager().popBackStack();
        shadowOf(getMainLooper()).idle();
        place.loadTask.get();
        shadowOf(getMainLooper()).idle();
        build(place);
        // The build goes through rather than being refused, and the count goes on from 4 to 5.
        assertEquals(5L, stored(place).get("downloadCount"));
    }

    /**
     * Opens the balance dialog by tapping the balance text, and returns it once it shows.
     */
    private AnimatedDialog balanceDialog() {
        main.balanceText.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        AnimatedDialog dialog = (AnimatedDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Looks for the button by its string resource among the direct children of the dialog's view
     * only, so a button nested deeper is not found. The test fails if the button is disabled or
     * missing.
     */
    private Button button(AnimatedDialog dialog, int text) {
        ViewGroup content = (ViewGroup) dialog.dialogView;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(main.getString(text))) {
                assertTrue(child.isEnabled());
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + main.getString(text));
    }

    /** As the user does: a building of the catalogue, the com.mojang folder granted, then a world. */
    private ChoosePlaceFragment openPlace() throws Exception {
        // The first tap on the first catalogue item brings up a dialog; after its positive button,
        // Phone.pickFolder grants com.mojang. The second tap on the same item then goes on to the
        // world list.
        GridView grid = ((AllBuildingsFragment) shown()).viewPager.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(Phone.pickFolder(main, Phone.mojang()));
        grid.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        return pickWorld();
    }

    private ChoosePlaceFragment pickWorld() throws Exception {
        // Waits until the world list exists and holds two rows, then taps row 0.
        assertTrue(Start.until(() -> shown().getView() != null && shown().getView().findViewById(R.id.frag_choose_lv) != null
                && ((ListView) shown().getView().findViewById(R.id.frag_choose_lv)).getCount() == 2));
        ((ListView) shown().getView().findViewById(R.id.frag_choose_lv)).performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        ChoosePlaceFragment place = (ChoosePlaceFragment) shown();
        // Blocks until the screen's load finishes, then delivers its results, so callers get a
        // screen that is ready for taps.
        place.loadTask.get();
        shadowOf(getMainLooper()).idle();
        return place;
    }

    /** Watch the ad that unlocks the build button, then build. */
    private void build(ChoosePlaceFragment place) throws Exception {
        // Every build needs its own ad. The watch tap shows the build button, whose tap starts
        // buildTask; the test waits for that task and expects the result screen.
        ChoosePlaceFragment.watchButton.performClick();
        shadowOf(getMainLooper()).idle();
        ChoosePlaceFragment.fab.performClick();
        place.buildTask.get();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof ResultFragment);
    }

    /** A build refused: the screen stays, no build starts, and the limit dialog shows. */
    private AlertDialog tapRefused(ChoosePlaceFragment place) {
        // After an earlier refusal the build button may still be visible, so the ad is watched
        // only when the button is hidden.
        if (ChoosePlaceFragment.fab.getVisibility() != View.VISIBLE) {
            ChoosePlaceFragment.watchButton.performClick();
            shadowOf(getMainLooper()).idle();
        }
        // A refused tap must not replace buildTask: the same object before and after shows that no
        // build began, and the stored count stays at 3.
        ChoosePlaceFragment.BuildHouseTask before = place.buildTask;
        ChoosePlaceFragment.fab.performClick();
        shadowOf(getMainLooper()).idle();
        assertSame(before, place.buildTask);
        assertSame(place, shown());
        assertEquals(3L, stored(place).get("downloadCount"));
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        return (AlertDialog) limit;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The user's record in the cloud store. */
    private static Map<String, Object> stored(ChoosePlaceFragment place) {
        // Reads the document at users/ plus the uid straight from the store, not through the app's
        // repository.
        return FirebaseFirestore.b().i.read(new m("users/" + place.auth.getUid()));
    }

    private Fragment shown() {
        // Whatever fragment the activity shows in content_frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

}
