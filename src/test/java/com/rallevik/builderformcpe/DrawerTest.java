/*
 * Drives MainActivity under Robolectric through its navigation drawer and menu. It covers building
 * the user's own schematic file into a world, the backup a build leaves and restoring or deleting
 * it, the help screen's storage option, the drawer's links and the back key. Setup points the app
 * at two storage trees and makes AsyncTasks run inline, so a tap followed by idle() finishes the
 * work the tap starts. A world's contents are compared as LevelDB maps of keys to value hashes,
 * read before and after.
 */
package com.rallevik.builderformcpe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import app.backup.BackupManager;
import app.fragments.AllBuildingsFragment;
import app.fragments.ChooseMapFragment;
import app.fragments.ChoosePlaceFragment;
import app.fragments.HelpFragment;
import app.fragments.ResultFragment;
import app.fragments.SchematicFragment;
import app.offline.OfflineDownloadDialog;
import b.d.a.a.BillingClientImpl;

import com.rallevik.builderformcpe.data.model.SharedPreference;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import host.ExternalStorageProvider;
import host.Phone;
import host.Start;
import host.WorldWriter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    MainActivity main;
    Start start;
    File world, data;

    @Before
    public void start() throws Exception {
        File phone = Phone.install(folder.newFolder("phone"));
        Phone.fillSample();
        // The world folder's name is used as it stands; the backup zip is named after it, under
        // minecraftWorlds/Backup in the old tree.
        world = new File(Phone.mojang(), "minecraftWorlds/aGVsbG8+d29ybGQ=");
        new File(Phone.mojang(), "Schematic").mkdirs();
        // The copied file's name has two dots; the schematic list must show my.house, so only the
        // last extension is cut.
        Files.copy(new File("src/main/assets/plan_0_0.schematic").toPath(), new File(Phone.mojang(), "Schematic/my.house.schematic").toPath());
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as on a phone in use: no view holds focus
        start = new Start().launch();
        main = start.get(MainActivity.class);
        // AsyncTasks now run on the calling thread as soon as they start, instead of on a pool, so
        // their work is done before the tap that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The game's new folder is granted but holds neither worlds nor options: the old com.mojang tree has them.
        data = new File(phone, "Android/data/com.mojang.minecraftpe/files/games/com.mojang");
        data.mkdirs();
        // Both trees are stored as provider tree URIs, the form that a folder grant gives.
        new SharedPreference().setMojangUri(main, ExternalStorageProvider.treeUri(data));
        new SharedPreference().setOldMojangUri(main, ExternalStorageProvider.treeUri(Phone.mojang()));
    }

    @After
    public void reset() {
        BillingClientImpl.reset();
    }

    @Test
    public void buildsOwnSchematicIntoAWorld() throws Exception {
        // Database contents before the build; afterwards at least one key or value hash must
        // differ.
        Map<String, Integer> before = content(new File(world, "db"));
        buildOwnSchematic();
        assertNotEquals(before, content(new File(world, "db")));
    }

    @Test
    public void schematicTapAsksForTheTreeUntilItIsGranted() {
        new SharedPreference().setMojangUri(main, Uri.EMPTY); // as at the app's start: no tree granted
        drawer(R.id.drawer_pro);
        ListView list = screen().getView().findViewById(R.id.frag_schematic_lv);
        // With no tree granted, the tap stays on the schematic screen and shows a dialog whose
        // positive button reads grant_permission. Once the folder is picked, the same tap opens
        // the world list.
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(screen() instanceof SchematicFragment);
        AlertDialog grant = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.grant_permission), grant.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        grant.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Phone.pickFolder(main, Phone.mojang()));
        idle();
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(screen() instanceof ChooseMapFragment);
        assertEquals("Flat Valley", rowName(screen().getView().findViewById(R.id.frag_choose_lv), 0));
    }

    @Test
    public void ownSchematicWithNoWorldsFolderGivesAnEmptyWorldList() {
        new SharedPreference().setOldMojangUri(main, ExternalStorageProvider.treeUri(data)); // the game made no world yet
        drawer(R.id.drawer_pro);
        ((ListView) screen().getView().findViewById(R.id.frag_schematic_lv)).performItemClick(null, 0, 0);
        idle();
        // The cast also requires the world list screen to open, with an empty list rather than an
        // error.
        assertTrue(((ChooseMapFragment) screen()).mapItems.isEmpty());
    }

    @Test
    public void schematicListTakesOnlySchematicsAndAFolderItCannotList() throws Exception {
        new File(Phone.mojang(), "Schematic/schematic").createNewFile(); // no extension
        drawer(R.id.drawer_pro);
        ListView list = screen().getView().findViewById(R.id.frag_schematic_lv);
        // One row only: the file with no extension is left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("my.house", rowName(list, 0));
        deleteTree(new File(Phone.mojang(), "Schematic"));
        new File(Phone.mojang(), "Schematic").createNewFile(); // a file in the folder's place lists as null
        // Pausing and resuming the activity makes the screen list the folder again; with a file in
        // the folder's place it shows pro_function_3 and no rows.
        controller().pause().resume();
        idle();
        assertEquals(main.getString(R.string.pro_function_3), ((TextView) screen().getView().findViewById(R.id.schematic_tv)).getText().toString());
        assertEquals(0, list.getCount());
    }

    @Test
    public void worldListEmptiesOnResumeWhenTheLastWorldIsGone() throws Exception {
        drawer(R.id.drawer_pro);
        ((ListView) screen().getView().findViewById(R.id.frag_schematic_lv)).performItemClick(null, 0, 0);
        idle();
        ListView list = screen().getView().findViewById(R.id.frag_choose_lv);
        assertEquals(2, list.getCount());
        // Deletes every world while the list is still on screen; the resume must rebuild the list
        // with no rows instead of keeping the two old ones.
        for (File w : new File(Phone.mojang(), "minecraftWorlds").listFiles()) deleteTree(w);
        controller().pause().resume();
        idle();
        assertEquals(0, list.getCount());
    }

    @Test
    public void restoresTheBackupOfABuildThenDeletesIt() throws Exception {
        // The game now keeps the world in its own folder (the granted tree); the old folder still has its copy.
        File moved = WorldWriter.write(new File(data, "minecraftWorlds"), world.getName(), "Flat Valley", WorldWriter.PALETTED, 8.5f, 5.62f, 8.5f, 0, 1700000000L);
        Map<String, Integer> before = content(new File(moved, "db"));
        buildOwnSchematic();
        assertNotEquals(before, content(new File(moved, "db")));
        drawer(R.id.drawer_recovery);
        ListView list = screen().getView().findViewById(R.id.frag_choose_lv);
        assertEquals("Flat Valley", rowName(list, 0));
        // Restore, choice 0, brings the moved copy's database back to its state before the build.
        choose(list, 0);
        assertEquals(before, content(new File(moved, "db")));
        choose(list, 1);
        // Delete, choice 1, removes the zip from the old tree.
        assertFalse(new File(Phone.mojang(), "minecraftWorlds/Backup/aGVsbG8+d29ybGQ=.zip").exists());
    }

    @Test
    public void aDamagedBackupIsReportedNotRestored() throws Exception {
        buildOwnSchematic();
        File zip = new File(Phone.mojang(), "minecraftWorlds/Backup/aGVsbG8+d29ybGQ=.zip");
        // Keeps only the first half of the zip's bytes (a 10000-byte file becomes 5000), so the
        // archive is cut short and the restore must show the recovery_5 title instead.
        Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), (int) zip.length() / 2));
        drawer(R.id.drawer_recovery);
        choose(screen().getView().findViewById(R.id.frag_choose_lv), 0);
        assertEquals(main.getString(R.string.recovery_5), text(androidx.appcompat.R.id.alertTitle));
    }

    @Test
    public void aRestoreReplacesTheWorldFolderRatherThanMergingIntoIt() throws Exception {
        buildOwnSchematic();
        File later = new File(world, "world_behavior_packs.json"); // written by the game after the backup
        Files.write(later.toPath(), "[]".getBytes());
        drawer(R.id.drawer_recovery);
        choose(screen().getView().findViewById(R.id.frag_choose_lv), 0);
        // A file that is not in the backup must be gone after the restore, while files the backup
        // holds, such as level.dat, come back.
        assertFalse(later.exists());
        assertTrue(new File(world, "level.dat").exists());
    }

    @Test
    public void aWorldGoneFromTheTreeGivesTheReadErrorNotThePlaceScreen() {
        drawer(R.id.drawer_pro);
        ((ListView) screen().getView().findViewById(R.id.frag_schematic_lv)).performItemClick(null, 0, 0);
        idle();
        BackupManager.deleteRecursively(world); // the game deleted it after the list was shown
        ((ListView) screen().getView().findViewById(R.id.frag_choose_lv)).performItemClick(null, 0, 0);
        idle();
        // The tap stays on the world list and shows error_1_d as the dialog message.
        assertTrue(screen() instanceof ChooseMapFragment);
        assertEquals(main.getString(R.string.error_1_d), text(android.R.id.message));
    }

    /** The text of a view in the latest dialog. */
    private static String text(int id) {
        // Throws NullPointerException if the dialog has no view with this id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void helpWritesTheStorageOption() throws Exception {
        // Opens help from the options menu, not from the drawer.
        shadowOf(main).clickMenuItem(R.id.menu_help);
        idle();
        HelpFragment help = (HelpFragment) screen();
        // External storage is the option selected at first.
        assertTrue(help.radioExternal.isChecked());
        help.radioApplication.performClick();
        ShadowDialog.getLatestDialog().cancel(); // back: nothing is stored, the radio goes back
        idle();
        assertTrue(help.radioExternal.isChecked());
        help.radioApplication.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming writes the option to options.txt in the old tree; its 17th line, index 16,
        // must hold this exact key and value.
        assertEquals("dvce_filestoragelocation:2", Files.readAllLines(new File(Phone.mojang(), "minecraftpe/options.txt").toPath()).get(16));
    }

    @Test
    public void drawerItemsOpenTheirPagesAndCloseTheDrawer() {
        // Each of these four items must start an intent whose data string is the page at the same
        // index.
        int[] items = {R.id.drawer_rate, R.id.drawer_privacy, R.id.drawer_cancel, R.id.drawer_more};
        String[] pages = {"https://play.google.com/store/apps/details?id=" + main.getPackageName(), "http://policy.example/privacy_policy.html",
                "https://play.google.com/store/account/subscriptions", "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"};
        for (int i = 0; i < items.length; i++) assertEquals(pages[i], drawer(items[i]).getDataString());
        // For contact and share, the intent checked is the one carried in EXTRA_INTENT of the
        // started intent.
        Intent mail = drawer(R.id.drawer_contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent share = drawer(R.id.drawer_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.interface_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(ActivityShop.class.getName(), drawer(R.id.drawer_premium).getComponent().getClassName());
        // This class offers no subscription, so a restore finds none and reports that in a toast.
        drawer(R.id.drawer_restore);
        assertEquals("Subscription not found", ShadowToast.getTextOfLatestToast());
        drawer(R.id.drawer_disclaimer);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The offline item is hidden in the menu, but performIdentifierAction still runs its
        // action, which adds the dialog fragment tagged frg_offline.
        assertFalse(main.navigationView.getMenu().findItem(R.id.drawer_offline).isVisible());
        drawer(R.id.drawer_offline);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("frg_offline") instanceof OfflineDownloadDialog);
        drawer(R.id.drawer_help);
        assertTrue(screen() instanceof HelpFragment);
        drawer(R.id.drawer_catalog);
        assertTrue(screen() instanceof AllBuildingsFragment);
    }

    @Test
    public void backClosesDrawerThenPopsThenAsksAgain() {
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        // The first back only closes the drawer. The next one pops help back to the catalogue, and
        // on the catalogue back sets exitPending, which clears once 2 seconds have passed.
        back();
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        drawer(R.id.drawer_help);
        back();
        assertTrue(screen() instanceof AllBuildingsFragment);
        back();
        assertTrue(main.exitPending);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(main.exitPending);
    }

    /** pro -> my.house.schematic -> Flat Valley (the newest world) -> build, ending on the result screen. */
    private void buildOwnSchematic() {
        drawer(R.id.drawer_pro);
        ListView list = screen().getView().findViewById(R.id.frag_schematic_lv);
        assertEquals("my.house", rowName(list, 0));
        list.performItemClick(null, 0, 0);
        idle();
        list = screen().getView().findViewById(R.id.frag_choose_lv);
        list.performItemClick(null, 0, 0);
        idle();
        // As in the catalogue flow, the build button shows only after the ad is watched.
        ChoosePlaceFragment.watchButton.performClick();
        idle();
        ChoosePlaceFragment.fab.performClick();
        idle();
        assertTrue(screen() instanceof ResultFragment);
    }

    /** Taps a drawer item with the drawer open; the drawer closes. Gives the activity it started, if any. */
    private Intent drawer(int item) {
        // Opened without animation, so the drawer is fully open before the tap.
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        settle();
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // getNextStartedActivity takes the oldest started intent not yet taken, or null, so a
        // later call does not see the same intent again.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps a backup, then the dialog's choice (0 restore, 1 delete). */
    private void choose(ListView list, int choice) {
        // Always taps the first backup row; choice picks the row in the dialog's list.
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, 0);
        idle();
    }

    private void back() {
        // A full key press, down then up, dispatched through the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Lets 900 ms pass, drawing frames: the drawer slides as they are drawn. */
    private void settle() {
        View root = main.getWindow().getDecorView();
        // Three frames 300 ms apart make 900 ms in all, and drawing each frame moves the drawer's
        // slide on. Bitmap.createBitmap throws on a zero width or height, so the window must
        // already be laid out.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private ActivityController<?> controller() {
        // Picks, among the controllers Start reached, the one whose activity is main, so
        // pause().resume() runs on this activity's lifecycle; get() throws if there is none.
        return start.reached.stream().filter(c -> c.get() == main).findFirst().get();
    }

    private static void deleteTree(File top) throws Exception {
        try (Stream<Path> all = Files.walk(top.toPath())) {
            // Sorting paths in reverse order puts each folder's contents before the folder itself,
            // so each directory is empty by the time it is deleted; the result of delete() is
            // ignored.
            all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String rowName(ListView list, int row) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so a row's
        // name can be read even when the row is not on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.installed_item_name)).getText().toString();
    }

    /** The world's LevelDB entries (key, hash of value). */
    private static Map<String, Integer> content(File db) throws Exception {
        // Worked example: a key of the bytes 1 and 2 becomes "[1, 2]". The TreeMap sorts keys as
        // text, and two maps are equal only when they have the same keys with values of the same
        // hash.
        Map<String, Integer> entries = new TreeMap<>();
        // Try-with-resources closes the test's handle on the database before the test goes on.
        try (DB open = Iq80DBFactory.factory.open(db, new Options())) {
            for (Map.Entry<byte[], byte[]> e : open) entries.put(Arrays.toString(e.getKey()), Arrays.hashCode(e.getValue()));
        }
        return entries;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, unlike idleFor.
        shadowOf(getMainLooper()).idle();
    }
}
