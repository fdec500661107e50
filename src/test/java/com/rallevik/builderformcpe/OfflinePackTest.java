/*
 * Tests the premium offline pack under Robolectric against a local ContentServer: the drawer's
 * offline item opens a dialog, its download button starts InstallService, and the test runs that
 * service's work itself and checks the stored offline flag, the saved images and the error
 * dialogs. downloadPack takes a callback that runs between the service's start and its work, so a
 * test can pause, stop or recreate the activity while the pack downloads. firstCellLoads polls the
 * catalogue's first cell until a decoded image appears, with the server stopped where local images
 * are meant to be used. Setup and teardown reset the static offline flag and the purchase.
 */
package com.rallevik.builderformcpe;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.fragments.AllBuildingsFragment;
import app.offline.OfflineDownloadDialog;
import b.d.a.a.BillingClientImpl;

import com.rallevik.builderformcpe.service.InstallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import host.ContentServer;
import host.Phone;
import host.Start;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflinePackTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    private Start start;
    private MainActivity main;

    @Before
    public void startPremium() throws Exception {
        // A static flag, so a previous test could leave it set.
        MainActivity.isOffline = false;
        BillingClientImpl.givePurchase("weekly_sub", true);
        Phone.install(folder.newFolder("phone"));
        // Serves the catalogue's images and the pack from a temporary folder.
        server = new ContentServer(folder.newFolder("content")).start();
        start = new Start().launch();
        main = start.get(MainActivity.class);
    }

    @After
    public void stop() {
        BillingClientImpl.reset();
        server.stop();
        MainActivity.isOffline = false;
    }

    /** The drawer's offline item, the dialog's download button, then (after meanwhile) the service it started. */
    private void downloadPack(Runnable meanwhile) {
        // The offline item is visible only with the premium purchase given in setup.
        assertTrue(main.navigationView.getMenu().findItem(R.id.drawer_offline).isVisible());
        main.navigationView.getMenu().performIdentifierAction(R.id.drawer_offline, 0);
        // Gives the dialog time to be shown before it is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        OfflineDownloadDialog dialog = (OfflineDownloadDialog) main.getSupportFragmentManager().findFragmentByTag("frg_offline");
        dialog.downloadButton.performClick();
        // The service is only recorded as started; it runs below.
        Intent started = shadowOf(main).getNextStartedService();
        meanwhile.run();
        // Runs the service's work on the test thread, after the callback changed the activity's
        // state.
        Robolectric.buildService(InstallService.class, started).create().get().onHandleIntent(started);
        shadowOf(getMainLooper()).idle();
    }

    /** Whether the first cell of the catalogue's grid gets a decoded image (150x150), not the placeholder. */
    private boolean firstCellLoads(boolean rebind) throws Exception {
        AllBuildingsFragment catalogue = (AllBuildingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        GridView grid = catalogue.viewPager.findViewById(R.id.gridview);
        ImageView image = grid.getChildAt(0).findViewById(R.id.imagepart);
        // Binds the cell again with the existing view, so the image is fetched afresh.
        if (rebind) grid.getAdapter().getView(0, grid.getChildAt(0), grid);
        // Up to 400 rounds: the sleep lets background decoding progress, the idle delivers its
        // result.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Drawable shown = image.getDrawable();
            // A width of 150 tells a decoded image from the placeholder.
            if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 150) return true;
        }
        return false;
    }

    @Test
    public void gridShowsServedImage() throws Exception {
        assertTrue(firstCellLoads(false));
    }

    @Test
    public void premiumDownloadsPackAndCatalogueShowsLocalImages() throws Exception {
        downloadPack(() -> {});

        assertEquals(1, main.getSharedPreferences("is_offline", 0).getInt("is_offline", 0));
        assertTrue(MainActivity.isOffline);
        // The pack's images are stored under img_offline in the app's files dir.
        assertTrue(new File(main.getFilesDir(), "img_offline/img_02_000.jpg").isFile());
        // With the server stopped, the first cell can load only from the stored files.
        server.stop();
        assertTrue(firstCellLoads(true));
    }

    @Test
    public void stoppedServerGivesDownloadError() throws Exception {
        server.stop();
        downloadPack(() -> {});

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().startsWith("Error while loading!"));
        // The download dialog is dismissed after the failure.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("frg_offline") == null);
        assertEquals(0, main.getSharedPreferences("is_offline", 0).getInt("is_offline", 0));
    }

    @Test
    public void truncatedPackGivesInstallError() throws Exception {
        File zip = new File(server.folder, "BUILDER/test.zip");
        byte[] whole = Files.readAllBytes(zip.toPath());
        // Keeps the first half of the pack so it downloads but fails to install.
        Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
        downloadPack(() -> {});

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().startsWith("Install error"));
        assertEquals(0, main.getSharedPreferences("is_offline", 0).getInt("is_offline", 0));
    }

    /** The app goes to the background, or the phone is turned, while the pack downloads. */
    @Test
    public void packDoneInBackgroundOrAfterTurnIsKept() throws Exception {
        // The app goes to the background between the service's start and its work; the result must
        // still be stored.
        downloadPack(() -> start.reached.get(1).pause().saveInstanceState(new Bundle()).stop());
        assertEquals(1, main.getSharedPreferences("is_offline", 0).getInt("is_offline", 0));

        // Clears the flag so the second download must set it again.
        main.getSharedPreferences("is_offline", 0).edit().clear().commit();
        start.reached.get(1).restart().resume();
        shadowOf(getMainLooper()).idle();
        // The dialog left from the first download is gone after the return.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("frg_offline") == null);
        // The activity is recreated while the pack downloads; the result must still be stored.
        downloadPack(() -> start.reached.get(1).recreate());
        assertEquals(1, main.getSharedPreferences("is_offline", 0).getInt("is_offline", 0));
    }
}
