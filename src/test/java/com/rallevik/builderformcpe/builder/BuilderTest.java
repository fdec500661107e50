/*
 * Robolectric tests of Builder, which places a schematic into a Bedrock LevelDB world written by
 * host WorldWriter and flags worlds it cannot use. The tests write a world in each storage format
 * and build a small 3x2x2 schematic across a chunk border. They then reopen the database with Iq80
 * and decode blocks and block entities themselves through key, block and entity, so the checks do
 * not depend on Builder reading its own output. Other tests cover the flags check_chunks sets, the
 * error text kept when a build fails and a failed build letting go of the database. A rotation
 * round trip tests SchematicRotationHelper on its own.
 */
package com.rallevik.builderformcpe.builder;

import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static org.junit.Assert.*;

import android.content.Context;

import com.flowpowered.nbt.ByteArrayTag;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.ShortTag;
import com.flowpowered.nbt.stream.NBTInputStream;
import com.flowpowered.nbt.stream.NBTOutputStream;
import com.rallevik.builderformcpe.builder.classes.Coordinates;
import com.rallevik.builderformcpe.builder.classes.EnumFacing;
import com.rallevik.builderformcpe.builder.classes.Schematic;
import com.rallevik.builderformcpe.builder.helpers.SchematicRotationHelper;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import host.WorldWriter;

@RunWith(RobolectricTestRunner.class)
public class BuilderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Maps the block names stored in paletted worlds back to numeric ids, so block returns ids in
     * one form for every format.
     */
    private static final Map<String, Integer> IDS = Map.of("minecraft:air", 0, "minecraft:stone", 1, "minecraft:grass", 2,
            "minecraft:dispenser", 23, "minecraft:wool", 35, "minecraft:chest", 54);

    /** 3 wide, 2 high, 2 long, cells (y*2 + z)*3 + x: stone with red wool at (1,0,1); chest (data 3) at (0,1,0), dispenser (data 4) at (2,1,1). */
    private String schematic() throws IOException {
        File f = tmp.newFile();
        CompoundMap m = new CompoundMap();
        m.put(new ShortTag("Width", (short) 3));
        m.put(new ShortTag("Height", (short) 2));
        m.put(new ShortTag("Length", (short) 2));
        // Index (y*2 + z)*3 + x: index 4 is (1,0,1), wool with data 14; index 6 is (0,1,0), the
        // chest; index 11 is (2,1,1), the dispenser; indices 7 to 10 are air.
        m.put(new ByteArrayTag("Blocks", new byte[]{1, 1, 1, 1, 35, 1, 54, 0, 0, 0, 0, 23}));
        m.put(new ByteArrayTag("Data", new byte[]{0, 0, 0, 0, 14, 0, 3, 0, 0, 0, 0, 4}));
        try (NBTOutputStream out = new NBTOutputStream(new FileOutputStream(f))) {
            out.writeTag(new CompoundTag("Schematic", m));
        }
        return f.getPath();
    }

    private Builder open(int format, int dimension) throws IOException {
        // Each world's folder is named by its format and dimension, so every call writes a
        // separate world.
        File w = WorldWriter.write(tmp.getRoot(), "w" + format + dimension, "World", format, 8.5f, 66.62f, 8.5f, dimension, 1700000000L);
        Builder b = new Builder(w + "/db/", w + "/level.dat", ctx);
        // check_chunks reads the world and sets the player flags before any build.
        b.check_chunks();
        return b;
    }

    @Test
    public void buildsIntoEachFormatOneRotated() throws IOException {
        // Runs LEGACY through PALETTED in order, and only SUBCHUNK is built turned UP, so one
        // rotated case is covered.
        for (int format = WorldWriter.LEGACY; format <= WorldWriter.PALETTED; format++) {
            boolean turn = format == WorldWriter.SUBCHUNK;
            Builder b = open(format, 0);
            // newversion is set for every format except LEGACY, and palettedVersion only for
            // PALETTED.
            assertEquals(format != WorldWriter.LEGACY, b.newversion);
            assertEquals(format == WorldWriter.PALETTED, b.palettedVersion);
            if (turn) b.rotation_state = EnumFacing.UP;
            // x = -16 lies in chunk -1; z 15..17 crosses into chunk 1
            Coordinates at = new Coordinates(-16, 15);
            at.y = 64;
            b.build_house(schematic(), at, false);
            assertFalse(b.player_in_mcpe_ex);
            byte[] map = b.minimap();
            int[] wool = cell(turn, 1, 0, 1), chest = cell(turn, 0, 1, 0), dispenser = cell(turn, 2, 1, 1);
            // The minimap is 112 wide with world (0,0) at (48,48); unturned wool at (-15,16) reads
            // index 33 + 64*112 = 7201.
            assertEquals(35, map[wool[0] + 48 + (wool[2] + 48) * 112]);
            try (DB db = Iq80DBFactory.factory.open(new File(tmp.getRoot(), "w" + format + "0/db"), new Options())) {
                assertArrayEquals(new int[]{35, 14}, block(db, format, wool));
                assertEquals(54, block(db, format, chest)[0]);
                assertEquals(23, block(db, format, dispenser)[0]);
                // Data values are checked only for the unturned build, where the chest keeps 3 and
                // the dispenser 4.
                if (!turn) assertArrayEquals(new int[]{3, 4}, new int[]{block(db, format, chest)[1], block(db, format, dispenser)[1]});
                // unturned, cell (2,0,0) is stone at x = -14; turned, the building is 2 wide and the grass stays
                assertEquals(turn ? 2 : 1, block(db, format, new int[]{-14, 64, 15})[0]);
                assertEquals("Chest", entity(db, chest).get("id").getValue());
                assertEquals("Dispenser", entity(db, dispenser).get("id").getValue());
                // The key's first int is chunk x. The build spans x -16 to -14, all in chunk -1
                // (-16 >> 4), so no key may name chunk -2.
                for (Map.Entry<byte[], byte[]> e : db) assertNotEquals("no chunk -2", -2, ByteBuffer.wrap(e.getKey()).order(LITTLE_ENDIAN).getInt());
            }
        }
    }

    @Test
    public void netherPlayerIsFlagged() throws IOException {
        Builder b = open(WorldWriter.SUBCHUNK, 1);
        // Dimension 1 sets the nether flag without the general world flag.
        assertTrue(b.player_in_nether_ex);
        assertFalse(b.player_in_mcpe_ex);
    }

    @Test
    public void failedBuildStoresItsMessage() throws IOException {
        // A missing database folder and no level.dat make the build fail.
        Builder b = new Builder(tmp.getRoot() + "/gone/db/", null, ctx);
        b.build_house(schematic(), new Coordinates(0, 0), false);
        assertTrue(b.player_in_mcpe_ex);
        // The failure text is kept under error_code with a fixed prefix.
        assertTrue(ctx.getSharedPreferences("error_code", Context.MODE_PRIVATE).getString("error_code", "").startsWith("Builder_error: "));
    }

    @Test
    public void unreadableWorldIsFlaggedAndAFailedBuildReleasesIt() throws IOException {
        File w = WorldWriter.write(tmp.getRoot(), "noplayer", "World", WorldWriter.SUBCHUNK, 8.5f, 66.62f, 8.5f, 0, 1700000000L);
        try (DB db = Iq80DBFactory.factory.open(new File(w, "db"), new Options())) {
            // Removing the local player record leaves check_chunks unable to read the player.
            db.delete("~local_player".getBytes("UTF-8"));
        }
        Builder b = new Builder(w + "/db/", w + "/level.dat", ctx);
        b.check_chunks();
        assertTrue("never opened in the game", b.player_in_mcpe_ex);
        // a damaged paletted sub-chunk where the build goes fails the build, and the world opens again
        b = open(WorldWriter.PALETTED, 0);
        File db = new File(tmp.getRoot(), "w20/db");
        try (DB world = Iq80DBFactory.factory.open(db, new Options())) {
            // Chunk (-1, 0), sub-chunk 4 covers x -16..-1, z 0..15 and y 64..79, where the build
            // starts, and its contents are replaced by three bytes.
            world.put(key(-1, 0, 47, 4), new byte[]{8, 1, 2});
        }
        Coordinates at = new Coordinates(-16, 15);
        at.y = 64;
        b.build_house(schematic(), at, false);
        assertTrue(b.player_in_mcpe_ex);
        // LevelDB locks a database while a handle holds it, so this open succeeds only if Builder
        // let go after failing.
        Iq80DBFactory.factory.open(db, new Options()).close();
    }

    @Test
    public void turningDownThenUpGivesTheSchematicBack() {
        byte[] ids = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, data = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        // Copies are passed in so the original arrays remain for comparison.
        Schematic s = new Schematic((short) 3, (short) 2, (short) 2, ids.clone(), data.clone());
        SchematicRotationHelper turn = new SchematicRotationHelper();
        s = turn.rotateSchematic(EnumFacing.DOWN, 3, 2, 2, s);
        // Passes the turned sizes so the second turn reads the rotated layout.
        s = turn.rotateSchematic(EnumFacing.UP, s.width, s.height, s.length, s);
        assertArrayEquals(new int[]{3, 2, 2}, new int[]{s.width, s.height, s.length});
        assertArrayEquals(ids, s.blocksId);
        assertArrayEquals(data, s.blocksData);
    }

    /** World position of a schematic cell built at (-16, 64, 15); turned UP, cell (x, y, z) lands at (1 - z, y, x). */
    private static int[] cell(boolean turn, int x, int y, int z) {
        // Turned, wool (1,0,1) lands at (-16,64,16) and the dispenser (2,1,1) at (-16,65,17),
        // which lies in chunk z 1.
        return turn ? new int[]{-16 + 1 - z, 64 + y, 15 + x} : new int[]{-16 + x, 64 + y, 15 + z};
    }

    private static byte[] key(int cx, int cz, int tag, int sub) {
        // Chunk x and z as little-endian ints, then a tag byte, then a sub-chunk byte unless sub
        // is negative, giving 9 or 10 bytes; the tags used here are 48 for a legacy chunk, 47 for
        // a sub-chunk and 49 for block entities.
        ByteBuffer k = ByteBuffer.allocate(sub < 0 ? 9 : 10).order(LITTLE_ENDIAN).putInt(cx).putInt(cz).put((byte) tag);
        return sub < 0 ? k.array() : k.put((byte) sub).array();
    }

    /** {id, data} at a world position, decoded from the world's own format. */
    private static int[] block(DB db, int format, int[] p) throws IOException {
        // Local x and z keep the low four bits, so -16 & 15 = 0; i orders a sub-chunk by x, then
        // z, then y.
        int lx = p[0] & 15, y = p[1], lz = p[2] & 15, i = lx * 256 + lz * 16 + (y & 15);
        if (format == WorldWriter.LEGACY) {
            byte[] c = db.get(key(p[0] >> 4, p[2] >> 4, 48, -1));
            // Legacy chunks hold 128-high columns, with ids at x*2048 + z*128 + y and data nibbles
            // from byte 32768 at half that stride; even y uses the low nibble.
            return new int[]{c[lx << 11 | lz << 7 | y], c[32768 + lx * 1024 + lz * 64 + y / 2] >> (y % 2 * 4) & 15};
        }
        byte[] c = db.get(key(p[0] >> 4, p[2] >> 4, 47, y >> 4));
        // Sub-chunk form is one leading byte, 4096 ids, then 2048 data bytes holding two nibbles
        // each.
        if (format == WorldWriter.SUBCHUNK) return new int[]{c[1 + i], c[4097 + i / 2] >> (i % 2 * 4) & 15};
        ByteBuffer buf = ByteBuffer.wrap(c).order(LITTLE_ENDIAN);
        // Byte 2 holds bits per block shifted left by one. words is the byte length of the packed
        // indices, rounded up to whole words; with 4 bits that is 8 per word, 512 words, 2048
        // bytes.
        int bits = c[2] >> 1, perWord = 32 / bits, words = (4095 / perWord + 1) * 4;
        // Block i's word starts at byte 3 + i / perWord * 4, and its index sits i % perWord fields
        // up in that word.
        int index = buf.getInt(3 + i / perWord * 4) >>> (i % perWord * bits) & (1 << bits) - 1;
        // The palette's NBT starts after a four-byte count that follows the words, hence 7 +
        // words.
        NBTInputStream in = new NBTInputStream(new ByteArrayInputStream(c, 7 + words, c.length), false, LITTLE_ENDIAN);
        // Skips the palette entries that come before the wanted one.
        for (int e = 0; e < index; e++) in.readTag();
        CompoundMap entry = ((CompoundTag) in.readTag()).getValue();
        // The val short is the block's data value.
        return new int[]{IDS.get((String) entry.get("name").getValue()), (Short) entry.get("val").getValue()};
    }

    private static CompoundMap entity(DB db, int[] p) throws IOException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(db.get(key(p[0] >> 4, p[2] >> 4, 49, -1)));
        NBTInputStream in = new NBTInputStream(bytes, false, LITTLE_ENDIAN);
        // Reads records in turn until one sits at exactly this position, and returns null if none
        // does.
        while (bytes.available() > 0) {
            CompoundMap e = ((CompoundTag) in.readTag()).getValue();
            if (e.get("x").getValue().equals(p[0]) && e.get("y").getValue().equals(p[1]) && e.get("z").getValue().equals(p[2])) return e;
        }
        return null;
    }
}
