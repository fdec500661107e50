/*
 * Drives the app end to end under Robolectric on a fake phone folder, in a run with no purchase:
 * tests launch through Start and walk the catalogue, the folder grant, the world list, placing,
 * building, the result screen, undo and favourites. The helpers must run in order: launch sets
 * main and start, grant must follow a tap that raises the grant dialog, place returns a
 * ChoosePlaceFragment whose world has loaded, and build unlocks with the ad button when the build
 * button is hidden. Each background task is awaited with its get() before idle() lets its result
 * reach the main looper. World contents are checked by opening the world's LevelDB directly.
 */
package com.rallevik.builderformcpe;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.fragments.AllBuildingsFragment;
import app.fragments.ChoosePlaceFragment;
import app.fragments.PickBuildingFragment;
import app.fragments.ResultFragment;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.stream.NBTInputStream;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import b.d.a.a.BillingClientImpl;
import com.rallevik.builderformcpe.data.model.SharedPreference;
import host.ExternalStorageProvider;
import host.Phone;
import host.Start;
import host.WorldWriter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Catalogue -> detail -> world -> place and build -> result, through the start, in a non-premium run. */
@RunWith(RobolectricTestRunner.class)
public class MainPathTest {
    /**
     * Folder name of the Old Hills world: assertBuilt reads minecraftWorlds/HILLS/db, and the undo
     * tests expect its backup at minecraftWorlds/Backup/HILLS.zip.
     */
    private static final String HILLS = "b2xk+c3ViY2h1bms=";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Root of the fake phone returned by Phone.install; tests build the game's newer folder path
     * under it.
     */
    private File phone;
    private MainActivity main;
    /**
     * Holds the launched activities' controllers; reached is searched to find the controller of
     * main when a test turns the phone.
     */
    private Start start;
    /**
     * World names in the order the list shows them, filled by place(); indexOf on this list picks
     * the row to tap.
     */
    private final List<String> worlds = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Clears any purchase a previous test gave, so the build button stays hidden until the ad
        // is watched.
        BillingClientImpl.reset();
        phone = Phone.install(folder.newFolder("phone"));
        Phone.fillSample();
    }

    @Test
    public void tapGrantPickAndBuildIntoTheTree() throws Exception {
        ChoosePlaceFragment place = place(Phone.mojang(), "Old Hills");
        // place() recorded the rows as shown, so this checks the list order, not just its
        // contents.
        assertEquals("newest first", Arrays.asList("Flat Valley", "Old Hills"), worlds);
        // Picking a world stores the path of its level.dat under the "level" preference.
        assertTrue(prefs("level").getString("level", "").endsWith("level.dat"));
        // With no purchase the build button starts hidden; build() then taps the watch button
        // first.
        assertEquals(View.GONE, ChoosePlaceFragment.fab.getVisibility());
        // One tap on plus raises the build height by one block above the player, as checked below.
        place.rootView.findViewById(R.id.plus).performClick();
        ((android.widget.Switch) place.rootView.findViewById(R.id.prop_switch)).setChecked(false);
        place.xText.setText("6");
        place.zText.setText("-3");
        int y = Integer.parseInt(place.yText.getText().toString());
        // Example: a player at y 10 gives "11" in the height field after the single plus tap.
        assertEquals(place.builder.player_coords.y + 1, y);
        assertTrue(build(place) instanceof ResultFragment);
        // Unturned plan at the typed x 6 and z -3 and the raised height.
        assertBuilt(6, y, -3, false);
    }

    @Test
    public void rotatedBuildLandsRotated() throws Exception {
        ChoosePlaceFragment place = place(Phone.mojang(), "Old Hills");
        // ib_2 turns the building, so assertBuilt maps each plan cell through the turned formula
        // at the player's position.
        place.rootView.findViewById(R.id.ib_2).performClick();
        assertTrue(build(place) instanceof ResultFragment);
        assertBuilt(place.builder.player_coords.x, place.builder.player_coords.y, place.builder.player_coords.z, true);
    }

    @Test
    public void netherWorldGivesItsDialog() throws Exception {
        // Written with 1 where the other worlds written here pass 0; picking this world must end
        // in the error_2_d dialog rather than the place screen.
        WorldWriter.write(new File(Phone.mojang(), "minecraftWorlds"), "bmV0aGVy", "Nether", WorldWriter.SUBCHUNK,
                4.5f, 10.62f, 4.5f, 1, System.currentTimeMillis() / 1000);
        place(Phone.mojang(), "Nether");
        assertEquals(main.getString(R.string.error_2_d), message());
    }

    @Test
    public void brokenSchematicGivesTheErrorDialogThenAGoodBuildSucceeds() throws Exception {
        ChoosePlaceFragment place = place(Phone.mojang(), "Old Hills");
        File broken = folder.newFile("broken.schematic");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // a schematic of the user's own, as SchematicFragment picks it
        prefs("flag").edit().putString("flag", "1").commit();
        prefs("schematic_dir").edit().putString("schematic_dir", broken.getPath()).commit();
        // A failed build leaves the place screen shown, so build() returns the same fragment.
        assertSame(place, build(place));
        assertTrue(message().startsWith("Builder_error: "));
        // The error dialog is cancelled so it does not block the second build.
        ShadowDialog.getLatestDialog().cancel();
        // Flag "0" goes back to the catalogue plan, which must now build normally.
        prefs("flag").edit().putString("flag", "0").commit();
        assertTrue(build(place) instanceof ResultFragment);
        assertBuilt(place.builder.player_coords.x, place.builder.player_coords.y, place.builder.player_coords.z, false);
    }

    @Test
    public void groundLevelPackShowsTheHeightItBuildsAtAndLeavingMidBuildIsSafe() throws Exception {
        launch();
        grant(Phone.mojang());
        // pack 5's tab: its first building stands 4 blocks deep in the ground
        ((AllBuildingsFragment) screen()).viewPager.setCurrentItem(3);
        grid().performItemClick(null, 0, 0);
        idle();
        ListView list = screen().getView().findViewById(R.id.frag_choose_lv);
        // Start.until polls until the world list has an adapter with rows, since the scan runs in
        // the background.
        assertTrue(Start.until(() -> list.getAdapter() != null && list.getCount() > 0));
        // Row 1 is Old Hills in the newest-first list.
        list.performItemClick(null, 1, 0);
        idle();
        ChoosePlaceFragment place = (ChoosePlaceFragment) screen();
        place.loadTask.get();
        idle();
        int playerY = place.builder.player_coords.y;
        // Ground level is three below the player, never lower than 3: a player at y 10 gives "7",
        // one at y 5 gives "3".
        String ground = "" + (playerY <= 7 ? 3 : playerY - 3);
        // Guards that the two heights differ, otherwise the next check could pass with the
        // player's own height.
        assertNotEquals("Old Hills' player stands high enough", "" + playerY, ground);
        assertEquals(ground, place.yText.getText().toString());
        android.widget.Switch prop = place.rootView.findViewById(R.id.prop_switch);
        prop.setChecked(false);
        // Switching off and on again recomputes the height; it must return to the ground value
        // rather than keep an edited one.
        prop.setChecked(true);
        assertEquals(ground, place.yText.getText().toString());
        // the user leaves while the building is written
        ChoosePlaceFragment.watchButton.performClick();
        idle();
        ChoosePlaceFragment.fab.performClick();
        // Goes back at once while the build task still runs; its finish must not replace the
        // screen the user went back to.
        main.getSupportFragmentManager().popBackStackImmediate();
        place.buildTask.get();
        idle();
        // After the build finishes the detail screen, not the result, is still shown.
        assertTrue(screen() instanceof PickBuildingFragment);
    }

    @Test
    public void undoPutsTheTreeWorldBack() throws Exception {
        // the game's own folder as newer versions keep it, granted apart from the worlds folder backups go to
        File game = new File(phone, "Android/data/com.mojang.minecraftpe/files/games/com.mojang");
        File db = new File(WorldWriter.write(new File(game, "minecraftWorlds"), HILLS, "Old Hills", WorldWriter.SUBCHUNK,
                4.5f, 10.62f, 4.5f, 0, 1700000000L), "db");
        // Snapshot of every key and value before the build, compared after undo.
        Map<ByteBuffer, ByteBuffer> before = entries(db);
        ResultFragment result = (ResultFragment) build(place(game, "Old Hills"));
        // The build wrote into this world, so a later equal snapshot proves undo restored it.
        assertNotEquals(before, entries(db));
        result.btnThird.performClick();
        result.undoTask.get();
        idle();
        // A successful undo hides the undo controls.
        assertEquals(View.GONE, result.undoLayout.getVisibility());
        assertEquals(before, entries(db));
    }

    @Test
    public void undoWithoutItsBackupKeepsTheWorldAndSaysSo() throws Exception {
        ResultFragment result = (ResultFragment) build(place(Phone.mojang(), "Old Hills"));
        // Removes the backup the build made, so undo has nothing to restore from.
        assertTrue(new File(Phone.mojang(), "minecraftWorlds/Backup/" + HILLS + ".zip").delete());
        result.btnThird.performClick();
        result.undoTask.get();
        idle();
        // The world folder is left in place rather than deleted when the restore cannot start.
        assertTrue(new File(Phone.mojang(), "minecraftWorlds/" + HILLS + "/level.dat").exists());
        assertEquals(main.getString(R.string.recovery_5), ShadowToast.getTextOfLatestToast());
        // The undo controls stay visible after the failed undo.
        assertEquals(View.VISIBLE, result.undoLayout.getVisibility());
    }

    @Test
    public void undoPutsBackAWorldWhoseFolderEndsInDb() throws Exception {
        // Folder name whose last letters match the db subfolder's name; undo must still restore
        // the right database.
        File db = new File(WorldWriter.write(new File(Phone.mojang(), "minecraftWorlds"), "U2FuZCBCYXkdb", "Sand Bay", WorldWriter.SUBCHUNK,
                4.5f, 10.62f, 4.5f, 0, System.currentTimeMillis() / 1000), "db");
        Map<ByteBuffer, ByteBuffer> before = entries(db);
        ResultFragment result = (ResultFragment) build(place(Phone.mojang(), "Sand Bay"));
        assertNotEquals(before, entries(db));
        result.btnThird.performClick();
        result.undoTask.get();
        idle();
        assertEquals(before, entries(db));
    }

    @Test
    public void resultPlaysTheGameOrOffersItAndGoesBackToTheCatalogue() throws Exception {
        ResultFragment result = (ResultFragment) build(place(Phone.mojang(), "Old Hills"));
        result.btnFirst.performClick();
        // Without the game installed, the first button offers the install instead of starting it.
        assertEquals(main.getString(R.string.message_install_minecraft), message());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        // Registers the game's package with a launcher activity so the app can find an intent to
        // start it.
        packages.installPackage(game);
        ComponentName launcher = new ComponentName(game.packageName, game.packageName + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        result.btnFirst.performClick();
        // The second tap now starts the game's launcher activity.
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
        result.btnSecond.performClick();
        idle();
        // The second button goes back to the catalogue.
        assertTrue(screen() instanceof AllBuildingsFragment);
    }

    @Test
    public void favouriteStarShowsGoldInTheCatalogue() throws Exception {
        launch();
        grant(Phone.mojang());
        PickBuildingFragment detail = detail();
        detail.rootView.findViewById(R.id.add_fav_btn).performClick();
        // Favourites are stored as a comma-wrapped list of pack-position ids; this is the second
        // building of pack 2.
        assertEquals(",2-1,", prefs("fav_pack").getString("fav_pack", ""));
        main.getSupportFragmentManager().popBackStack();
        idle();
        // Position 1's cell in the catalogue now carries a drawable in its star view.
        assertNotNull(((ImageView) grid().getAdapter().getView(1, null, grid()).findViewById(R.id.fav)).getDrawable());
        detail().rootView.findViewById(R.id.add_fav_btn).performClick();
        // A second tap removes the id, leaving only the single comma.
        assertEquals(",", prefs("fav_pack").getString("fav_pack", ""));
    }

    @Test
    public void turningThePhoneAsTheWorldScanEndsKeepsTheApp() throws Exception {
        launch();
        // the game's new folder holds no worlds: the scan reads the old tree and ends with its notice
        File game = new File(phone, "Android/data/com.mojang.minecraftpe/files/games/com.mojang");
        game.mkdirs();
        new SharedPreference().setOldMojangUri(main, ExternalStorageProvider.treeUri(Phone.mojang()));
        grant(game);
        // Catches each AsyncTask instead of running it, so the scan can be started and its result
        // held back.
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        detail();
        // Runs only the queued background work; its result is posted to the main looper and is
        // delivered after the recreate below.
        scans.get(0).run(); // its result reaches the screen after the turn
        // Finds the controller that owns main and recreates its activity, as a turn of the phone
        // would.
        start.reached.stream().filter(c -> c.get() == main).findFirst().get().recreate();
        idle();
        // The recreated MainActivity, fetched again from start, must show the catalogue.
        assertTrue(start.get(MainActivity.class).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AllBuildingsFragment);
    }

    private void launch() throws Exception {
        start = new Start().launch();
        main = start.get(MainActivity.class);
    }

    /** Taps the catalogue's second building, grants the tree when asked, and picks the world. */
    private ChoosePlaceFragment place(File tree, String world) throws Exception {
        // Each call launches a fresh app, replacing main and start.
        launch();
        grant(tree);
        ListView list = detail().rootView.findViewById(R.id.frag_choose_lv);
        // The world list fills in the background; wait until its adapter is set.
        assertTrue(Start.until(() -> list.getAdapter() != null));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            // Each row must carry a non-empty thumbnail.
            assertNotEquals("the world's icon", "", row.get("thumbnail"));
            worlds.add((String) row.get("name"));
        }
        list.performItemClick(null, worlds.indexOf(world), 0);
        idle();
        ChoosePlaceFragment place = (ChoosePlaceFragment) screen();
        // The picked world is worked on from a path under the app's external cache dir, and
        // oldStorage must be set.
        assertTrue(place.oldStorage && place.path.startsWith(main.getExternalCacheDir().getPath()));
        // Waits for the world to load, then idle() delivers its result to the screen.
        place.loadTask.get();
        idle();
        return place;
    }

    /** With no tree granted, a tap gives the grant dialog: the folder picker and the guide open. */
    private void grant(File tree) {
        // The first tap must not open the detail screen, because the grant dialog appears instead.
        assertNull(detail());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Phone.pickFolder(main, tree));
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Skips other started activities, such as the folder picker, until the guide's intent is
        // found.
        while (!GuideActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
    }

    private PickBuildingFragment detail() {
        // Taps position 1, the catalogue's second building.
        grid().performItemClick(null, 1, 1);
        idle();
        // Returns null when the tap did not open the detail screen, for example when a dialog
        // appeared instead.
        return screen() instanceof PickBuildingFragment ? (PickBuildingFragment) screen() : null;
    }

    /** Unlocks the build with the rewarded ad when needed, builds and returns the screen after it. */
    private Fragment build(ChoosePlaceFragment place) throws Exception {
        // A hidden build button means no purchase; the watch button unlocks it.
        if (ChoosePlaceFragment.fab.getVisibility() != View.VISIBLE) {
            ChoosePlaceFragment.watchButton.performClick();
            idle();
        }
        ChoosePlaceFragment.fab.performClick();
        // Waits for the build to finish, then idle() lets it change the screen.
        place.buildTask.get();
        idle();
        return screen();
    }

    /** Old Hills in the tree holds plan_2_1's blocks, placed at (x, y, z), turned as the right button turns them. */
    private static void assertBuilt(int x0, int y0, int z0, boolean turned) throws IOException {
        CompoundMap plan;
        // Read from the source tree's assets by a path relative to the working directory.
        try (NBTInputStream in = new NBTInputStream(new FileInputStream("src/main/assets/plan_2_1.schematic"))) {
            plan = ((CompoundTag) in.readTag()).getValue();
        }
        byte[] blocks = (byte[]) plan.get("Blocks").getValue();
        // Blocks is laid out y, then z, then x: cell (x, y, z) sits at x + (z + y * l) * w.
        int w = (Short) plan.get("Width").getValue(), h = (Short) plan.get("Height").getValue(), l = (Short) plan.get("Length").getValue();
        try (DB world = Iq80DBFactory.factory.open(new File(Phone.mojang(), "minecraftWorlds/" + HILLS + "/db"), new Options())) {
            for (int y = 0; y < h; y++) {
                for (int z = 0; z < l; z++) {
                    for (int x = 0; x < w; x++) {
                        // Turned, plan x runs along world z and plan z runs back along world x:
                        // with l 5, cell z 0 and x 2 lands at (x0 + 4, z0 + 2).
                        int px = turned ? x0 + l - 1 - z : x0 + x, pz = turned ? z0 + x : z0 + z, py = y0 + y;
                        // Key is chunk x and chunk z as little-endian ints, tag 47, then the
                        // sub-chunk's y index; shifting floors negatives, so z -3 falls in chunk
                        // -1.
                        byte[] key = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putInt(px >> 4).putInt(pz >> 4).put((byte) 47).put((byte) (py >> 4)).array();
                        // Skips the version byte; e.g. px 6, pz -3, py 11 reads 1 + 6 * 256 + 13 *
                        // 16 + 11 = 1756.
                        assertEquals(x + "," + y + "," + z, blocks[x + (z + y * l) * w], world.get(key)[1 + (px & 15) * 256 + (pz & 15) * 16 + (py & 15)]);
                    }
                }
            }
        }
    }

    private static Map<ByteBuffer, ByteBuffer> entries(File db) throws IOException {
        Map<ByteBuffer, ByteBuffer> entries = new HashMap<>();
        try (DB world = Iq80DBFactory.factory.open(db, new Options())) {
            // Wrapping in ByteBuffer gives content equality and hashing, which byte arrays lack,
            // so two snapshots compare by value.
            for (Map.Entry<byte[], byte[]> e : world) entries.put(ByteBuffer.wrap(e.getKey()), ByteBuffer.wrap(e.getValue()));
        }
        return entries;
    }

    private String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message view of the dialog shown last, so a dialog left open would be read
        // instead.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private android.content.SharedPreferences prefs(String name) {
        return main.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private GridView grid() {
        return ((AllBuildingsFragment) screen()).viewPager.findViewById(R.id.gridview);
    }

    private Fragment screen() {
        // The fragment shown in the content frame stands for the current screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void idle() {
        // The main looper is paused under Robolectric; this runs every task queued on it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
