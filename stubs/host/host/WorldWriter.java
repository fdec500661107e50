// Stands in for the game (Minecraft Pocket/Bedrock Edition, the host): writes a world folder as the game would, in its three terrain formats.
package host;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.FloatTag;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.ListTag;
import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.ShortTag;
import com.flowpowered.nbt.StringTag;
import com.flowpowered.nbt.stream.NBTOutputStream;
import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorldWriter {

    /** Terrain formats: 128-tall columns (tag 48), 10241-byte sub-chunks (tag 47, v0), paletted sub-chunks (v8). */
    public static final int LEGACY = 0, SUBCHUNK = 1, PALETTED = 2;
    // lastOpenedWithVersion per format (0.16.2, 1.1.5, 1.2.13.12), level.dat storage version, chunk version (tag 118)
    private static final int[][] VERSIONS = {{0, 16, 2, 0}, {1, 1, 5, 0}, {1, 2, 13, 12}};
    private static final int[] STORAGE = {5, 6, 8}, CHUNK_VERSION = {2, 4, 7};
    private static final int[] ICON_RGB = {0x8B5A2B, 0x4CAF50, 0x2196F3};
    private static final String[] NAMES = {"air", "stone", "grass", "dirt", null, null, null, "bedrock"};

    /**
     * Writes worldsDir/folder: levelname.txt, level.dat, world_icon.jpeg and db/ with ~local_player
     * at (px, py, pz) (py is eye height, as the game stores it) in dimension, and the 3x3 chunks
     * around the player in that dimension: bedrock at y 0, stone, three dirt, grass on top at
     * floor(py) - 2, the block under the feet (eye height is 1.62 above them). A top at y 3 is the
     * game's flat world (Generator 2). lastPlayed is in seconds, as level.dat keeps it, and is
     * also the folder's date.
     */
    public static File write(File worldsDir, String folder, String name, int format, float px, float py, float pz, int dimension, long lastPlayed) throws IOException {
        File world = new File(worldsDir, folder);
        new File(world, "db").mkdirs();
        Files.write(new File(world, "levelname.txt").toPath(), name.getBytes(StandardCharsets.UTF_8));
        int top = (int) Math.floor(py) - 2;
        CompoundMap level = new CompoundMap();
        level.put(new StringTag("LevelName", name));
        level.put(new IntTag("Generator", top == 3 ? 2 : 1));
        level.put(new LongTag("LastPlayed", lastPlayed));
        level.put(new IntTag("StorageVersion", STORAGE[format]));
        List<IntTag> version = new ArrayList<>();
        for (int v : VERSIONS[format]) version.add(new IntTag("", v));
        level.put(new ListTag<>("lastOpenedWithVersion", IntTag.class, version));
        byte[] nbt = nbt(level);
        Files.write(new File(world, "level.dat").toPath(), le(8 + nbt.length).putInt(STORAGE[format]).putInt(nbt.length).put(nbt).array());

        try (DB db = Iq80DBFactory.factory.open(new File(world, "db"), new Options().createIfMissing(true).compressionType(CompressionType.NONE))) {
            CompoundMap player = new CompoundMap();
            player.put(new ListTag<>("Pos", FloatTag.class, Arrays.asList(new FloatTag("", px), new FloatTag("", py), new FloatTag("", pz))));
            player.put(new IntTag("DimensionId", dimension));
            db.put("~local_player".getBytes(StandardCharsets.UTF_8), nbt(player));
            int pcx = (int) Math.floor(px) >> 4, pcz = (int) Math.floor(pz) >> 4;
            for (int cx = pcx - 1; cx <= pcx + 1; cx++) {
                for (int cz = pcz - 1; cz <= pcz + 1; cz++) {
                    if (format == LEGACY) {
                        db.put(key(cx, cz, dimension, 48, -1), column(top));
                    } else {
                        for (int s = 0; s <= top >> 4; s++) {
                            db.put(key(cx, cz, dimension, 47, s), format == SUBCHUNK ? subChunk(s, top) : paletted(s, top));
                        }
                        ByteBuffer data2d = le(768);
                        for (int i = 0; i < 256; i++) data2d.putShort((short) (top + 1));
                        for (int i = 0; i < 256; i++) data2d.put((byte) 1);
                        db.put(key(cx, cz, dimension, 45, -1), data2d.array());
                    }
                    db.put(key(cx, cz, dimension, 118, -1), new byte[]{(byte) CHUNK_VERSION[format]});
                    db.put(key(cx, cz, dimension, 54, -1), new byte[]{2, 0, 0, 0});
                }
            }
        }
        BufferedImage icon = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 36];
        Arrays.fill(pixels, ICON_RGB[format]);
        icon.setRGB(0, 0, 64, 36, pixels, 0, 64);
        ImageIO.write(icon, "jpeg", new File(world, "world_icon.jpeg"));
        world.setLastModified(lastPlayed * 1000L);
        return world;
    }

    /** Legacy block id at height y under a grass top. */
    private static int block(int y, int top) {
        return y == 0 ? 7 : y < top - 3 ? 1 : y < top ? 3 : y == top ? 2 : 0;
    }

    /** Chunk key: x, z (int32 LE), the dimension (int32 LE, only outside the overworld), tag, sub-chunk index. */
    private static byte[] key(int x, int z, int dimension, int tag, int subChunk) {
        ByteBuffer key = le(9 + (dimension != 0 ? 4 : 0) + (subChunk >= 0 ? 1 : 0)).putInt(x).putInt(z);
        if (dimension != 0) key.putInt(dimension);
        key.put((byte) tag);
        if (subChunk >= 0) key.put((byte) subChunk);
        return key.array();
    }

    /** 83200 bytes: ids at x<<11|z<<7|y, data (0), skylight (full), blocklight, height map z*16+x, biomes 4 bytes each. */
    private static byte[] column(int top) {
        byte[] c = new byte[83200];
        for (int i = 0; i < 32768; i++) c[i] = (byte) block(i & 127, top);
        Arrays.fill(c, 49152, 65536, (byte) -1);
        for (int i = 0; i < 256; i++) {
            c[81920 + i] = (byte) (top + 1);
            c[82176 + i * 4] = 1;
        }
        return c;
    }

    /** 10241 bytes: version 0, ids at 1 + x*256 + z*16 + y, data (0), skylight (full), blocklight. */
    private static byte[] subChunk(int s, int top) {
        byte[] c = new byte[10241];
        for (int i = 0; i < 4096; i++) c[1 + i] = (byte) block(s * 16 + (i & 15), top);
        Arrays.fill(c, 6145, 8193, (byte) -1);
        return c;
    }

    /** Version 8, one storage: bits per block << 1, packed LE words (index x*256 + z*16 + y from the LSB), palette size, {name, val} compounds. */
    private static byte[] paletted(int s, int top) throws IOException {
        List<Integer> palette = new ArrayList<>();
        int[] indexes = new int[4096];
        for (int i = 0; i < 4096; i++) {
            int id = block(s * 16 + (i & 15), top);
            if (!palette.contains(id)) palette.add(id);
            indexes[i] = palette.indexOf(id);
        }
        int bits = 1;
        while ((1 << bits) < palette.size()) bits++;
        int perWord = 32 / bits, words = (4096 + perWord - 1) / perWord;
        ByteBuffer head = le(3 + words * 4 + 4).put((byte) 8).put((byte) 1).put((byte) (bits << 1));
        for (int w = 0; w < words; w++) {
            int word = 0;
            for (int j = 0; j < perWord && w * perWord + j < 4096; j++) word |= indexes[w * perWord + j] << (j * bits);
            head.putInt(word);
        }
        head.putInt(palette.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.array());
        for (int id : palette) {
            CompoundMap entry = new CompoundMap();
            entry.put(new StringTag("name", "minecraft:" + NAMES[id]));
            entry.put(new ShortTag("val", (short) 0));
            out.write(nbt(entry));
        }
        return out.toByteArray();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Uncompressed little-endian NBT of an unnamed root compound. */
    private static byte[] nbt(CompoundMap map) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NBTOutputStream nbt = new NBTOutputStream(out, false, ByteOrder.LITTLE_ENDIAN);
        nbt.writeTag(new CompoundTag("", map));
        nbt.close();
        return out.toByteArray();
    }
}
