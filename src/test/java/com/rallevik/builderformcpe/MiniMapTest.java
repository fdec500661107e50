/*
 * Checks the premium build from the mini map on a world with negative coordinates, under
 * Robolectric with a surface shadow that hands out real canvases. The test opens a world on the
 * place screen, leaves the map before its loader runs, opens it again and checks the cursor,
 * height and turn controls. It then checks two failing builds, a broken schematic and a world
 * moved away, and finally taps and drags the footprint, builds, and compares each non-empty plan
 * block with the world's LevelDB through block().
 */
package com.rallevik.builderformcpe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.fragments.AllBuildingsFragment;
import app.fragments.ChoosePlaceFragment;
import app.fragments.MapBuilderFragment;
import app.fragments.ResultFragment;
import b.d.a.a.BillingClientImpl;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.stream.NBTInputStream;
import com.google.gson.Gson;
import com.rallevik.builderformcpe.data.model.Building;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import host.Phone;
import host.Start;
import host.WorldWriter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MiniMapTest.ShadowDrawnSurface.class)
public class MiniMapTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unpay() {
        BillingClientImpl.reset();
    }

    @Test
    public void premiumBuildsFromMiniMapAtDraggedPlaceHeightAndRotation() throws Exception {
        Phone.install(folder.newFolder("phone"));
        Phone.fillSample();
        // the player stands at block (-16, -32), on a chunk's first cell: the map's cell 48, 48
        WorldWriter.write(new File(Phone.mojang(), "minecraftWorlds"), "YmVsb3c=", "Below Zero", WorldWriter.SUBCHUNK,
                -16.5f, 10.62f, -31.5f, 0, System.currentTimeMillis() / 1000);
        // A premium purchase, so the build needs no ad.
        BillingClientImpl.givePurchase("weekly_sub", true);
        MainActivity main = new Start().launch().get(MainActivity.class);
        GridView grid = ((AllBuildingsFragment) shown(main)).viewPager.findViewById(R.id.gridview);
        grid.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(Phone.pickFolder(main, Phone.mojang()));
        shadowOf(getMainLooper()).idle();
        // With the folder granted, the same tap now opens the world list.
        grid.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        ListView worlds = shown(main).getView().findViewById(R.id.frag_choose_lv);
        // The two sample worlds plus Below Zero.
        assertTrue(Start.until(() -> worlds.getCount() == 3));
        // Row 0 is taken to be Below Zero, written just now.
        worlds.performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        ChoosePlaceFragment place = (ChoosePlaceFragment) shown(main);
        place.loadTask.get();
        shadowOf(getMainLooper()).idle();
        // The place screen's height, which the map must show too.
        int y = Integer.parseInt(place.yText.getText().toString());
        // the map left before it is read (its loader held until then): nothing breaks, and it opens again
        List<Runnable> held = new ArrayList<>();
        // Holds every AsyncTask so the map's loader cannot run before the map is left.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        place.rootView.findViewById(R.id.rltMap).performClick();
        shadowOf(getMainLooper()).idle();
        main.getSupportFragmentManager().popBackStack();
        // Lets delayed main-looper work run out after the map is gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Restores normal execution before the held tasks run, so tasks they start are not held
        // too.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
        place.rootView.findViewById(R.id.rltMap).performClick();
        shadowOf(getMainLooper()).idle();

        MapBuilderFragment map = (MapBuilderFragment) shown(main);
        map.minimapTask.get();
        shadowOf(getMainLooper()).idle();
        // Player's cell on the map, as the comment at the world's writing gives.
        assertEquals(48, map.cursorX);
        assertEquals(48, map.cursorY);
        assertEquals(y + "", map.countText.getText().toString());
        // ib_2 turns the building +90, and three plus taps raise it three blocks.
        map.rootView.findViewById(R.id.ib_2).performClick();
        for (int i = 0; i < 3; i++) map.rootView.findViewById(R.id.plus).performClick();
        // a schematic of the user's own that is broken (as SchematicFragment picks it): the builder's message
        File broken = folder.newFile("broken.schematic");
        main.getSharedPreferences("flag", Context.MODE_PRIVATE).edit().putString("flag", "1").commit();
        main.getSharedPreferences("schematic_dir", Context.MODE_PRIVATE).edit().putString("schematic_dir", broken.getPath()).commit();
        map.fab.performClick();
        map.buildTask.get();
        shadowOf(getMainLooper()).idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().startsWith("Builder_error: "));
        error.cancel();
        main.getSharedPreferences("flag", Context.MODE_PRIVATE).edit().putString("flag", "0").commit();
        // the world gone from the tree while the map is open: the error dialog, not the result
        File world = new File(Phone.mojang(), "minecraftWorlds/YmVsb3c="), away = new File(folder.getRoot(), "away");
        assertTrue(world.renameTo(away));
        // The world folder is gone, so the build must fail and keep the map shown.
        map.fab.performClick();
        map.buildTask.get();
        shadowOf(getMainLooper()).idle();
        assertSame(map, shown(main));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        // Puts the world back for the real build.
        assertTrue(away.renameTo(world));
        // drag the footprint's top-left cell from the player's (48, 48) to (58, 53): 10 blocks east, 5 south
        int b = map.blockSize;
        // A touch at the footprint's centre; e.g. buildWidth 5 gives cell 58 + 2 = 60 before
        // scaling by blockSize.
        float tx = (58 + map.buildWidth / 2) * b, ty = (53 + map.buildHeight / 2) * b;
        long t = SystemClock.uptimeMillis();
        // a tap alone places the footprint where it is drawn
        map.previewView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tx, ty, 0));
        map.previewView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, tx, ty, 0));
        assertEquals(58, map.originX);
        assertEquals(53, map.originY);
        // Drag from the player's cell to the target; the origin must end at (58, 53), giving world
        // (-6, -27).
        map.previewView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 48 * b, 48 * b, 0));
        map.previewView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, tx, ty, 0));
        map.previewView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, tx, ty, 0));
        map.fab.performClick();
        map.buildTask.get();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(main) instanceof ResultFragment);

        // The building last chosen, saved as JSON, names the plan asset by pack and position.
        Building building = new Gson().fromJson(main.getSharedPreferences("building_obj", Context.MODE_PRIVATE).getString("building_obj", ""), Building.class);
        CompoundMap plan;
        try (NBTInputStream in = new NBTInputStream(main.getAssets().open("plan_" + building.getPack() + "_" + building.getPosition() + ".schematic"))) {
            plan = ((CompoundTag) in.readTag()).getValue();
        }
        int w = (Short) plan.get("Width").getValue(), l = (Short) plan.get("Length").getValue();
        byte[] blocks = (byte[]) plan.get("Blocks").getValue();
        assertNotEquals("a turn must show", w, l);
        try (DB db = Iq80DBFactory.factory.open(new File(Phone.mojang(), "minecraftWorlds/YmVsb3c=/db"), new Options())) {
            // turned +90 (UP), at (-16 + 10, y + 3, -32 + 5): cell (x, by, z) stands at (-6 + l-1-z, y + 3 + by, -27 + x)
            for (int i = 0; i < blocks.length; i++) {
                // Same order as Blocks: with w 3 and l 5, i 17 gives x 2, z 0, by 1.
                int x = i % w, z = i / w % l, by = i / (w * l);
                // Air cells are skipped; each other block must appear at its turned, raised
                // position.
                if (blocks[i] != 0) assertEquals(blocks[i], block(db, -6 + l - 1 - z, y + 3 + by, -27 + x));
            }
        }
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }


    /** Block id at a world position of a sub-chunk world (tag 47, version 0: ids after the version byte). */
    private static byte block(DB db, int x, int y, int z) {
        // Chunk x, chunk z as little-endian ints, tag 47 and the sub-chunk y; the shifts floor
        // negatives, so x -6 is chunk -1.
        byte[] key = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putInt(x >> 4).putInt(z >> 4).put((byte) 47).put((byte) (y >> 4)).array();
        // Cell order inside the sub-chunk is x, then z, then y: x -6, z -27, y 11 gives 1 + 10 *
        // 256 + 5 * 16 + 11.
        return db.get(key)[1 + (x & 15) * 256 + (z & 15) * 16 + (y & 15)];
    }

    /** The phone's surface: Robolectric's holder hands out no canvas, this one does, one drawer at a time. */
    @Implements(SurfaceView.class)
    public static class ShadowDrawnSurface extends ShadowSurfaceView {
        /**
         * Held from lockCanvas to unlockCanvasAndPost, so a second drawer waits for the first to
         * post.
         */
        private final ReentrantLock lock = new ReentrantLock();
        private Surface surface;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public synchronized Surface getSurface() {
                // Created once on first use; synchronized so two threads cannot make two surfaces.
                return surface != null ? surface : (surface = new Surface(new SurfaceTexture(0)));
            }

            @Override
            public Canvas lockCanvas() {
                lock.lock();
                // The lock is taken before the canvas is handed out and released only on post.
                return getSurface().lockCanvas(null);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Relies on lockCanvas having run first, since that call creates the surface.
                surface.unlockCanvasAndPost(canvas);
                lock.unlock();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }
}
