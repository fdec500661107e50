/*
 * Writes a schematic's blocks into the world store at map_path, and reads terrain back for
 * ground-height estimates and a top-down map. check_chunks must run first. It reads the world
 * version, the player record and the first terrain key, and sets the format flags and templates
 * that every other method reads. build_house loads and rotates the schematic, cuts it into
 * per-chunk slices, and hands each slice to writeChunkLegacy, writeChunk or writeChunkPaletted
 * according to those flags. For sub-chunk worlds it then rewrites each column's tag 45, 54 and 118
 * records. Every method that touches the store reassigns the static Builder.db and closes it, so
 * such calls must not overlap.
 */
package com.rallevik.builderformcpe.builder;

import android.content.Context;

import com.rallevik.builderformcpe.builder.classes.Coordinates;
import com.rallevik.builderformcpe.builder.classes.EnumFacing;
import com.rallevik.builderformcpe.builder.classes.KeyCompile;
import com.rallevik.builderformcpe.builder.classes.PaletteEntry;
import com.rallevik.builderformcpe.builder.classes.PalettedChunkData;
import com.rallevik.builderformcpe.builder.classes.Player;
import com.rallevik.builderformcpe.builder.classes.Schematic;
import com.rallevik.builderformcpe.builder.classes.Vector3f;
import com.rallevik.builderformcpe.builder.helpers.EntitiesUtils;
import com.rallevik.builderformcpe.builder.helpers.MapVersionHelper;
import com.rallevik.builderformcpe.builder.helpers.PalettedFormatHelper;
import com.rallevik.builderformcpe.builder.helpers.SchematicRotationHelper;
import com.rallevik.builderformcpe.builder.helpers.WorldUtils;
import com.litl.leveldb.DB;
import com.litl.leveldb.Iterator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

import com.flowpowered.nbt.ByteArrayTag;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.ListTag;
import com.flowpowered.nbt.stream.NBTInputStream;
import com.flowpowered.nbt.ShortTag;
import com.flowpowered.nbt.Tag;
import com.flowpowered.nbt.FloatTag;
import com.flowpowered.nbt.IntTag;

/**
 * One instance serves one world path. Fields set by check_chunks and build_house (format flags,
 * templates, chunk origin, slice starts) are read again by the writers and scanners, so an
 * instance's methods share this state and are meant to run one at a time.
 */
public class Builder {
    /**
     * Tag bytes placed after the chunk coordinates in store keys. 47 keys one fixed-height
     * sub-chunk and carries an extra index byte. 48 keys a full legacy column. 118 keys the
     * per-chunk version value that setChunkVersion writes.
     */
    private static final byte NEW_BLOCK_DATA = (byte) 47;
    private static final byte BLOCK_DATA = (byte) 48;
    private static final byte TILE_DATA = (byte) 49;
    private static final byte ENTITY_DATA = (byte) 50;
    private static final byte TYPE_DATA = (byte) 118;
    /**
     * Key lengths that check_chunks tells apart. 9 bytes are a 4-byte x, a 4-byte z and a tag
     * byte. NEW_KEY_SIZE is one byte longer.
     */
    private static final int KEY_SIZE = 9;
    private static final int NEW_KEY_SIZE = 10;
    /**
     * Static, so every Builder shares one handle. Each method that reads or writes reassigns it
     * from map_path and closes it, so such a method must not run while another holds it.
     * build_house runs its height scan before it opens the handle for writing.
     */
    private static DB db;
    /**
     * Position of the build origin inside its chunk on each axis, always 0..15. build_house sets
     * these with floorMod, and each writer recomputes them from origin on every slice call.
     */
    public int x_start;
    public int y_start;
    public int z_start;
    /**
     * Set to the asset name for asset builds and reset to a single space at the end of
     * build_house. The writers test it against two asset names to change how id 23 is handled.
     */
    public String kostil_filename = " ";
    /**
     * Ids that the legacy and fixed-layout writers replace with id 0 and data 0 during their
     * clearing pass.
     */
    public int[] dis_blocks = new int[]{36, 84, 130, -126, 137, -119, 166, -90, 168, -88, 169, -87, 176, -80, 177, -79};
    /**
     * Slice counts per axis from build_house, computed as ceil(size / 16); width 30 gives 2. The
     * slice arrays get one extra entry because an offset start can need one more slice.
     */
    public int x_chunk;
    public int y_chunk;
    public int z_chunk;
    public Context myContext;
    /**
     * Path of the world store that every method opens. lvl_path is stored only by the
     * three-argument constructor.
     */
    public String map_path;
    public String lvl_path;
    public EntitiesUtils entitiesUtils = new EntitiesUtils();
    /**
     * Flags set in check_chunks. isworldf comes from worldUtils.checkWorld. newmcpe is set when
     * the world version exceeds 871000000 and chooses open over open_old. newversion is set when
     * the first terrain key found is a 10-byte sub-chunk key.
     */
    public boolean isworldf = false;
    public boolean newmcpe = false;
    public boolean newversion = false;
    /**
     * Chunk coordinates of the first terrain key that check_chunks met.
     */
    public Coordinates first_chunk;
    /**
     * Template data from the first chunk found by check_chunks: terrain_template is its terrain,
     * version_template its tag 118 value, data2d_template its tag 45 value. getData2D copies
     * data2d_template bytes 512..767, so data2d_template must hold at least 768 bytes.
     */
    public byte[] terrain_template;
    public byte[] version_template;
    public byte[] data2d_template;
    /**
     * start_height is the build origin's absolute y. av_height is the estimated ground height from
     * the height scans, or 3 when isworldf is set. Both feed generation of missing terrain, here
     * and in minimap.
     */
    public int start_height;
    public int av_height;
    public ListTag cpp;
    /**
     * player_in_nether_ex is true when the player's DimensionId is not 0. player_in_mcpe_ex is the
     * outcome flag of check_chunks and build_house: true after an error, false after success.
     */
    public boolean player_in_nether_ex;
    public boolean player_in_mcpe_ex;
    /**
     * Set in check_chunks when the world version exceeds 871021300. Together with newversion it
     * sends writes through writeChunkPaletted, and it makes the height scans and minimap read
     * palette entries.
     */
    public boolean palettedVersion = false;

    /**
     * Palette form of the rotated schematic, filled only in the paletted path of build_house.
     * writeChunkPaletted reads block ids and entries from it by schematic index.
     */
    public PalettedChunkData schematicPalette;

    /**
     * Player block position taken from check_chunks, with x shifted by +1 and y lowered by 2.
     * minimap centres on this position's chunk.
     */
    public Coordinates player_coords = new Coordinates();
    public Schematic schematic;
    /**
     * Rotation applied to every loaded schematic; it is NONE after construction.
     */
    public EnumFacing rotation_state;
    public SchematicRotationHelper schematicRotationHelper;
    /**
     * Chunk coordinates of the build origin, found by floorDiv by 16. Every writer adds its slice
     * indexes to these to find the target chunk.
     */
    public Coordinates coords;
    /**
     * Boxed scratch value that the writers reuse to hold an int before narrowing it with
     * byteValue.
     */
    public Integer scratch = 0;
    public String versionName = "";
    public PalettedFormatHelper palettedFormatHelper;

    public WorldUtils worldUtils;

    /**
     * Both constructors set up the same helpers, a zero chunk origin and NONE rotation. This one
     * also records lvl_path.
     */
    public Builder(String map_path, String lvl_path, Context context) {
        worldUtils = new WorldUtils();
        schematic = new Schematic();
        schematicRotationHelper = new SchematicRotationHelper();
        this.map_path = map_path;
        this.lvl_path = lvl_path;
        this.myContext = context;
        this.coords = new Coordinates(0, 0);
        this.rotation_state = EnumFacing.NONE;
        this.palettedFormatHelper = new PalettedFormatHelper(myContext, true);
    }

    public Builder(String path, Context context) {
        worldUtils = new WorldUtils();
        schematic = new Schematic();
        schematicRotationHelper = new SchematicRotationHelper();
        this.map_path = path;
        this.myContext = context;
        this.coords = new Coordinates(0, 0);
        this.rotation_state = EnumFacing.NONE;
        this.palettedFormatHelper = new PalettedFormatHelper(myContext, true);
    }

    /**
     * Returns the raw map entry for key. The expected type is never checked, so a tag of another
     * type fails later at the caller's cast.
     */
    private static Tag getChildTag(Map<String, Tag<?>> items, String key, Class<? extends Tag> expected) {
        return items.get(key);
    }

    /**
     * Takes the first three FloatTags of a Pos-style list as x, y and z. A shorter list throws,
     * and check_chunks catches that.
     */
    public static Vector3f readVector(ListTag tag) {
        List<FloatTag> values = (List<FloatTag>) tag.getValue();
        return new Vector3f(leFloat(values.get(0)), leFloat(values.get(1)), leFloat(values.get(2)));
    }

    /** flow-nbt 1.0.0 swaps a little-endian float's bytes twice on reading: swap them back. */
    private static float leFloat(FloatTag tag) {
        return Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(tag.getValue())));
    }

    /**
     * Loads a schematic from assets or a file, rotates it by rotation_state, and writes it with
     * its minimum corner at coordinates. check_chunks must run first: it sets newmcpe, newversion
     * and palettedVersion and fills the templates terrain_template, version_template and
     * data2d_template. Success or failure is reported through player_in_mcpe_ex.
     */
    public void build_house(String filename, Coordinates coordinates, boolean isFromAsset) {
        int start;
        // Hands the current Context to the paletted helper before any conversion, since myContext
        // is a public field that can change after construction.
        this.palettedFormatHelper.context = this.myContext;
        if (isFromAsset) {
            this.kostil_filename = filename;
            // For these two asset names the origin moves up one block. The writers also treat id
            // 23 differently for them.
            if (filename.contains("plan_10_0.schematic") | this.kostil_filename.contains("plan_10_1.schematic")) {
                coordinates.y = coordinates.y + 1;
            }
        }
        if (coordinates != null) {

            // Java division truncates toward zero, so negative coordinates take the floor
            // instead. x = -5 gives chunk -1, and so does x = -16.
            this.coords.x = Math.floorDiv(coordinates.x, 16);
            this.coords.z = Math.floorDiv(coordinates.z, 16);
            this.coords.y = Math.floorDiv(coordinates.y, 16);
            // start_height keeps the absolute y. The legacy writer uses it as its first row, and
            // chunk generation uses it too.
            this.start_height = coordinates.y;
            // isworldf skips the height scan and fixes av_height at 3. Otherwise the scan starts
            // from the origin's chunk in coords and opens and closes Builder.db itself, so it has
            // to finish here, before the write phase.
            if (this.isworldf) {
                this.av_height = 3;
            } else if (this.newversion) {
                this.av_height = new_check_heigth(coords.x, coords.z);
            } else {
                this.av_height = check_heigth(coords.x, coords.z);
            }
            // A load error is held here instead of thrown, so the slice counts below still get
            // computed. It is then rethrown inside the write try to reach that block's failure
            // handling.
            Exception loadError = null;
            try {
                Map<String, Tag<?>> schematics;
                if (isFromAsset) {
                    // Assets are opened through the Context. Both streams close before the root
                    // compound's children are read as a map.
                    try (InputStream input = this.myContext.getAssets().open(filename); NBTInputStream nbtStream = new NBTInputStream(input)) {
                        schematics = ((CompoundTag) nbtStream.readTag()).getValue();
                    }
                    // Only Blocks, Data, Width, Height and Length are read; other schematic tags
                    // are ignored. A missing tag gives null from getChildTag, so the getValue call
                    // throws and the catch below keeps it for the failure path.
                    this.schematic.blocksId = (byte[]) getChildTag(schematics, "Blocks", ByteArrayTag.class).getValue();
                    this.schematic.blocksData = (byte[]) getChildTag(schematics, "Data", ByteArrayTag.class).getValue();
                    this.schematic.width = (Short) getChildTag(schematics, "Width", ShortTag.class).getValue();
                    this.schematic.height = (Short) getChildTag(schematics, "Height", ShortTag.class).getValue();
                    this.schematic.length = (Short) getChildTag(schematics, "Length", ShortTag.class).getValue();
                } else {
                    // Reads the same five fields as the asset branch, from a file path instead.
                    try (InputStream input = new FileInputStream(filename); NBTInputStream nbtStream = new NBTInputStream(input)) {
                        schematics = ((CompoundTag) nbtStream.readTag()).getValue();
                    }
                    this.schematic.blocksId = (byte[]) getChildTag(schematics, "Blocks", ByteArrayTag.class).getValue();
                    this.schematic.blocksData = (byte[]) getChildTag(schematics, "Data", ByteArrayTag.class).getValue();
                    this.schematic.width = (Short) getChildTag(schematics, "Width", ShortTag.class).getValue();
                    this.schematic.height = (Short) getChildTag(schematics, "Height", ShortTag.class).getValue();
                    this.schematic.length = (Short) getChildTag(schematics, "Length", ShortTag.class).getValue();
                }
                // Rotation returns the schematic used from here on. The slice sizes below come
                // from its width, height and length, so they follow the rotated shape.
                this.schematic = this.schematicRotationHelper.rotateSchematic(this.rotation_state, this.schematic.width, this.schematic.height, this.schematic.length, this.schematic);

                // Convert to Paletted format if needed
                if (this.palettedVersion && this.newversion) {
                    // Ids and data are folded into one palette indexed like the schematic. The
                    // byte arrays are then cut to one element, so this path reads blocks only from
                    // schematicPalette.
                    this.schematicPalette = this.palettedFormatHelper.schematicToPalette(this.schematic.blocksId, this.schematic.blocksData);
                    this.schematic.blocksId = new byte[]{0};
                    this.schematic.blocksData = new byte[]{0};
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing has been written to the store yet when a load fails.
                loadError = e;
            }
            // Ceiling division: width 30 gives 1 + 1 = 2, and width 32 gives 2.
            this.x_chunk = (this.schematic.width / 16) + (this.schematic.width % 16 != 0 ? 1 : 0);
            this.z_chunk = (this.schematic.length / 16) + (this.schematic.length % 16 != 0 ? 1 : 0);
            this.y_chunk = (this.schematic.height / 16) + (this.schematic.height % 16 != 0 ? 1 : 0);
            // floorMod keeps the in-chunk start within 0..15: x = 20 gives 4, and x = -5 gives 11.
            this.x_start = Math.floorMod(coordinates.x, 16);
            this.z_start = Math.floorMod(coordinates.z, 16);
            this.y_start = Math.floorMod(coordinates.y, 16);

            System.out.println("Coords, X: " + coordinates.x + " Y: " + coordinates.z);
            System.out.println("Logger, X: " + this.x_chunk);
            System.out.println("Logger, Z: " + this.z_chunk);

            try {
                // A schematic that did not load fails the build instead of writing nothing.
                if (loadError != null) throw loadError;
                // The write phase opens its own handle after the height scan closed its one.
                // newmcpe chooses open over open_old.
                Builder.db = new DB(new File(this.map_path));
                if (this.newmcpe) {
                    Builder.db.open();
                } else {
                    Builder.db.open_old();
                }
                // Split the schematic into per-chunk slices (size and offset) along each axis
                int[] sizes_x = new int[(x_chunk + 1)];
                // The first slice runs from x_start to the chunk edge, or across the whole width
                // if that is smaller: x_start 4 with width 5 gives 5.
                sizes_x[0] = 16 - this.x_start;
                if (sizes_x[0] > this.schematic.width) {
                    sizes_x[0] = this.schematic.width;
                }
                start = sizes_x[0];
                int[] offsets_x = new int[(x_chunk + 2)];
                offsets_x[0] = 0;
                int x = 1;
                // Each following slice takes 16 or whatever remains. The loop ends exactly at
                // width because each step adds what it took. Width 0 leaves one slice of size 0.
                while (start != this.schematic.width) {
                    sizes_x[x] = start + 16 >= this.schematic.width ? this.schematic.width - start : 16;
                    offsets_x[x] = start;
                    start += sizes_x[x];
                    x++;
                }
                // Only the x filled entries are kept, so sizes_x.length - 1 in the writers names
                // the last real slice.
                int[] trimmed_sizes_x = new int[x];
                int[] trimmed_offsets_x = new int[x];
                for (int i = 0; i < x; i++) {
                    trimmed_sizes_x[i] = sizes_x[i];
                    trimmed_offsets_x[i] = offsets_x[i];
                }

                // Slices z from length in the same way.
                int[] sizes_z = new int[(z_chunk + 1)];
                int[] offsets_z = new int[(z_chunk + 2)];
                offsets_z[0] = 0;
                sizes_z[0] = 16 - this.z_start;
                if (sizes_z[0] > this.schematic.length) {
                    sizes_z[0] = this.schematic.length;
                }
                start = sizes_z[0];
                int z = 1;
                while (start != this.schematic.length) {
                    sizes_z[z] = start + 16 >= this.schematic.length ? this.schematic.length - start : 16;
                    offsets_z[z] = start;
                    start += sizes_z[z];
                    z++;
                }
                int[] trimmed_sizes_z = new int[z];
                int[] trimmed_offsets_z = new int[z];
                for (int i2 = 0; i2 < z; i2++) {
                    trimmed_sizes_z[i2] = sizes_z[i2];
                    trimmed_offsets_z[i2] = offsets_z[i2];
                }

                // A legacy column holds all rows, so only x and z are sliced, and each (x2, z2)
                // pair is written once.
                if (!this.newversion) {
                    for (int x2 = 0; x2 < x; x2++) {
                        for (int z2 = 0; z2 < z; z2++) {
                            writeChunkLegacy(this.schematic.width, this.schematic.length, this.schematic.height, trimmed_sizes_x, trimmed_sizes_z, trimmed_offsets_x, trimmed_offsets_z, x2, z2, coordinates);
                        }
                    }
                } else {
                    // Sub-chunks are 16 rows high, so y is sliced too, with y_start taken from the
                    // origin's y.
                    int[] sizes_y = new int[(y_chunk + 1)];
                    int[] offsets_y = new int[(y_chunk + 2)];
                    offsets_y[0] = 0;
                    sizes_y[0] = 16 - this.y_start;
                    if (sizes_y[0] > this.schematic.height) {
                        sizes_y[0] = this.schematic.height;
                    }
                    start = sizes_y[0];
                    int y = 1;
                    while (start != this.schematic.height) {
                        sizes_y[y] = start + 16 >= this.schematic.height ? this.schematic.height - start : 16;
                        offsets_y[y] = start;
                        start += sizes_y[y];
                        y++;
                    }
                    int[] trimmed_sizes_y = new int[y];
                    int[] trimmed_offsets_y = new int[y];
                    for (int i3 = 0; i3 < y; i3++) {
                        trimmed_sizes_y[i3] = sizes_y[i3];
                        trimmed_offsets_y[i3] = offsets_y[i3];
                    }

                    // y is the outer loop, so every column's bottom layer (y2 = 0, where the
                    // writers call gen_lower_chunks) is written before any higher layer.
                    for (int y2 = 0; y2 < y; y2++) {
                        for (int x2 = 0; x2 < x; x2++) {
                            for (int z2 = 0; z2 < z; z2++) {
                                // palettedVersion selects the palette writer. newversion alone
                                // uses the fixed-layout writer.
                                if (this.palettedVersion) {
                                    writeChunkPaletted(this.schematic.width, this.schematic.length, this.schematic.height, trimmed_sizes_x, trimmed_sizes_y, trimmed_sizes_z, trimmed_offsets_x, trimmed_offsets_y, trimmed_offsets_z, x2, y2, z2, coordinates);
                                } else {
                                    writeChunk(this.schematic.width, this.schematic.length, this.schematic.height, trimmed_sizes_x, trimmed_sizes_y, trimmed_sizes_z, trimmed_offsets_x, trimmed_offsets_y, trimmed_offsets_z, x2, y2, z2, coordinates);
                                }
                            }
                        }
                    }
                    // Runs after all sub-chunks are written, so getData2D scans the placed blocks.
                    // Each column then gets its tag 54 and tag 118 records.
                    for (int x2 = 0; x2 < x; x2++) {
                        for (int z2 = 0; z2 < z; z2++) {
                            getData2D(x2, z2);
                            setChunkFinalizedState(x2, z2);
                            setChunkVersion(x2, z2);
                        }
                    }
                }
                // Errors caught inside a writer's own try do not reach this point. Such a slice is
                // skipped while this flag still reports success.
                player_in_mcpe_ex = false;
                Builder.db.close();
            } catch (Exception e2) {
                logger(2, 2, e2);
                player_in_mcpe_ex = true;
                // Stores the message under key error_code in the error_code preferences. apply
                // writes it asynchronously.
                this.myContext.getSharedPreferences("error_code", Context.MODE_PRIVATE).edit().putString("error_code", "Builder_error: " + e2).apply();
                Builder.db.close();
            }
        } else {
            // A null coordinates value is only logged; no flag changes.
            logger(2, 1, null);
        }
        // Reset here so a later file build cannot match the asset-name checks.
        this.kostil_filename = " ";
    }

    /**
     * Detects the world format and gathers the state build_house depends on. The world version
     * sets the newmcpe and palettedVersion flags. ~local_player supplies the player's block
     * position and dimension. The first chunk key found sets newversion and the template data
     * terrain_template, version_template and data2d_template.
     */
    public void check_chunks() {
        // getWorldVersion reads the version through MapVersionHelper. A version of exactly
        // 871021300 sets newmcpe but not palettedVersion, because both tests are strict.
        long version = getWorldVersion();
        // isworldf later makes build_house skip its height scan.
        this.isworldf = this.worldUtils.checkWorld(this.map_path);
        if (version > 871000000L) {
            this.newmcpe = true;
        }
        if (version > 871021300L) {
            this.palettedVersion = true;
        }
        // Reused 4-byte buffers for the little-endian x and z taken from each key.
        byte[] x = new byte[4];
        byte[] z = new byte[4];
        try {
            // newmcpe chooses between open and open_old, so the version check has to come before
            // this.
            Builder.db = new DB(new File(this.map_path));
            if (this.newmcpe) {
                Builder.db.open();
            } else {
                Builder.db.open_old();
            }
            // The player read and the chunk scan share one try, so a failure while reading
            // ~local_player also skips the chunk scan and sets player_in_mcpe_ex.
            Iterator it = Builder.db.iterator();
            try {
                // The player record is parsed as uncompressed little-endian NBT. Only its Pos and
                // DimensionId children are used.
                for (Tag tag : ((CompoundTag) new NBTInputStream(new ByteArrayInputStream(Builder.db.get("~local_player".getBytes("UTF-8"))), false, ByteOrder.LITTLE_ENDIAN).readTag()).getValue()) {
                    if (tag.getName().equals("Pos")) {
                        Player pl = new Player();
                        pl.setLocation(readVector((ListTag) tag));
                        // x gets +1, and y gets -2 unless it is below 2: a block y of 70 gives 68,
                        // and a block y of 1 stays 1.
                        this.player_coords.x = pl.getLocation().getBlockX() + 1;
                        if (pl.getLocation().getBlockY() < 2) {
                            this.player_coords.y = pl.getLocation().getBlockY();
                        } else {
                            this.player_coords.y = pl.getLocation().getBlockY() - 2;
                        }
                        this.player_coords.z = pl.getLocation().getBlockZ();
                    } else if (tag.getName().equals("DimensionId")) {
                        // Any non-zero dimension sets player_in_nether_ex; 0 clears it.
                        if (((IntTag) tag).getValue().intValue() != 0) {
                            this.player_in_nether_ex = true;
                        } else {
                            this.player_in_nether_ex = false;
                        }
                    }
                }
                // Keys are visited in iterator order, and the scan stops at the first terrain key,
                // so first_chunk and all the templates come from the same chunk.
                it.seekToFirst();
                boolean isEnd = false;
                while (!isEnd && it.isValid()) {
                    byte[] tmpKey = it.getKey();
                    // In a 9-byte key, bytes 0..3 are x and bytes 4..7 are z, both little-endian,
                    // so FF FF FF FF gives -1. Byte 8 is the tag.
                    if (tmpKey.length == KEY_SIZE) {
                        for (int w = 0; w < 4; w++) {
                            x[w] = tmpKey[w];
                        }
                        int px = ByteBuffer.wrap(x).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        for (int w2 = 4; w2 < 8; w2++) {
                            z[w2 - 4] = tmpKey[w2];
                        }
                        int pz = ByteBuffer.wrap(z).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        // Only tag 48 counts here. That column becomes terrain_template, and
                        // newversion is cleared.
                        if (tmpKey[8] == BLOCK_DATA) {
                            byte[] byte_data = Builder.db.get(KeyCompile.compileKey(px, pz, BLOCK_DATA));
                            if (!isEnd) {
                                this.first_chunk = new Coordinates(px, pz);
                                this.terrain_template = byte_data;
                                this.newversion = false;
                                isEnd = true;
                            }
                        }
                    } else if (tmpKey.length == NEW_KEY_SIZE) {
                        for (int w = 0; w < 4; w++) {
                            x[w] = tmpKey[w];
                        }
                        int px = ByteBuffer.wrap(x).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        for (int w2 = 4; w2 < 8; w2++) {
                            z[w2 - 4] = tmpKey[w2];
                        }
                        int pz = ByteBuffer.wrap(z).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        // A 10-byte key adds a sub-chunk index after the tag. The chunk's tag 118
                        // and tag 45 values become version_template and data2d_template, which are
                        // used later as version and height-map templates.
                        if (tmpKey[8] == NEW_BLOCK_DATA) {
                            // terrain_template is the sub-chunk named by this key, whichever index
                            // it carries.
                            byte[] new_key_byte_data = Builder.db.get(tmpKey);
                            byte[] type_key_byte_data = Builder.db.get(KeyCompile.compileKey(px, pz, TYPE_DATA));
                            byte[] height_key_byte_data = Builder.db.get(KeyCompile.compileKey(px, pz, (byte) 45));
                            if (!isEnd) {
                                this.first_chunk = new Coordinates(px, pz);
                                this.terrain_template = new_key_byte_data;
                                this.version_template = type_key_byte_data;
                                this.data2d_template = height_key_byte_data;
                                this.newversion = true;
                                isEnd = true;
                            }
                        }
                    }
                    // the iterator is advanced at the end of every pass
                    it.next();
                }
                // Reached only when the loop ends without error. A store with no terrain key
                // leaves newversion and the templates as they were.
                this.player_in_mcpe_ex = false;
                System.out.println("Newversion: " + this.newversion);
            } catch (Throwable th) {
                this.player_in_mcpe_ex = true;
            }
            // The iterator and the store are closed after either outcome of the inner try.
            it.close();
            logger(0, 0, null);
            Builder.db.close();
        } catch (Exception e) {
            // Outer failures, such as the store failing to open, are logged as check_chunks
            // exceptions and also set player_in_mcpe_ex.
            logger(0, 2, e);
            player_in_mcpe_ex = true;
            e.printStackTrace();
        }
    }

    /**
     * Writes one 16×16×128 column (key tag BLOCK_DATA) for slice (schem_x, schem_z). width,
     * length and height are the schematic's sizes. sizes_* hold the slice widths and offsets_*
     * the matching schematic offsets from build_house. The schematic arrays are changed in place
     * while writing, and the swaps would reverse on a second visit, so each cell must be visited
     * once per build.
     */
    public void writeChunkLegacy(int width, int length, int height, int[] sizes_x, int[] sizes_z, int[] offsets_x, int[] offsets_z, int schem_x, int schem_z, Coordinates origin) {
        // A missing column is generated from terrain_template at start_height and av_height, so
        // absent terrain is created rather than skipped.
        byte[] terrain_data = Builder.db.get(KeyCompile.compileKey(this.coords.x + schem_x, this.coords.z + schem_z, BLOCK_DATA));
        try {
            int x_end;
            int y_end;
            int z_end;
            if (terrain_data == null) {
                terrain_data = this.worldUtils.gen_chunk(this.start_height, this.av_height, this.terrain_template);
            }
            // Both branches give floorMod(origin.x, 16): 20 gives 4 and -5 gives 11. The fields
            // are rewritten on every slice call.
            if (origin.x >= 0) {
                this.x_start = Math.abs(origin.x % 16);
            } else {
                this.x_start = Math.floorMod(origin.x, 16);
            }
            if (origin.z >= 0) {
                this.z_start = Math.abs(origin.z % 16);
            } else {
                this.z_start = Math.floorMod(origin.z, 16);
            }
            // Only the first slice on an axis starts at the origin's offset; later slices start at
            // the chunk edge. These locals shadow the fields.
            int x_start = schem_x == 0 ? this.x_start : 0;
            int z_start = schem_z == 0 ? this.z_start : 0;
            System.out.println("DEBUG1: X_start:" + x_start + " Z_start: " + this.z_start);
            // x_end is exclusive. A slice that is not the last runs to 16. The last slice runs to
            // its size, or to size + x_start when one slice holds the whole width. With origin x
            // 20 and width 5, columns 4..8 are written.
            if (schem_x != sizes_x.length - 1) {
                x_end = 16;
            } else if (width - sizes_x[0] == 0) {
                x_end = sizes_x[schem_x] + x_start;
            } else {
                x_end = sizes_x[schem_x];
            }
            // Rows run from start_height up to 128 at most. Start 120 with height 20 writes rows
            // 120..127 and drops the rest of the schematic.
            if (this.start_height + height < 128) {
                y_end = this.start_height + height;
            } else {
                y_end = 128;
            }
            if (schem_z != sizes_z.length - 1) {
                z_end = 16;
            } else if (length - sizes_z[0] == 0) {
                z_end = sizes_z[schem_z] + z_start;
            } else {
                z_end = sizes_z[schem_z];
            }

            // Receives the target chunk and the absolute block bounds of this slice, the same
            // bounds the loops below cover, before any cell is written.
            entitiesUtils.checkTileEntities(Builder.db, this.coords.x + schem_x, this.coords.z + schem_z, (this.coords.x + schem_x) * 16 + x_start, (this.coords.x + schem_x) * 16 + x_end, this.start_height, y_end, (this.coords.z + schem_z) * 16 + z_start, (this.coords.z + schem_z) * 16 + z_end);
            for (int x_file = x_start; x_file < x_end; x_file++) {
                for (int z_file = z_start; z_file < z_end; z_file++) {
                    for (int y_file = this.start_height; y_file < y_end; y_file++) {
                        // The schematic index is (y * length + z) * width + x, with the slice
                        // offsets added. Width 5 and length 4 with schematic y 2, z 1 and x 3 give
                        // (2*4+1)*5+3 = 48.
                        int block_numb_schem = ((y_file - this.start_height) * length + z_file - z_start + offsets_z[schem_z]) * width + x_file - x_start + offsets_x[schem_x];
                        // Absolute block coordinates of this cell, passed to the tile entity
                        // creators.
                        int tile_x = (this.coords.x + schem_x) * 16 + x_file;
                        int tile_z = (this.coords.z + schem_z) * 16 + z_file;
                        byte[] blocksData = this.schematic.blocksData;
                        CompoundTag tag;
                        // First pass, on the unmodified id. Some ids get a tile entity built at
                        // this cell and written through entitiesUtils; others have their data
                        // remapped in place.
                        switch (this.schematic.blocksId[block_numb_schem]) {
                            case -116:
                                tag = entitiesUtils.createFlowerPlot(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -110:
                                tag = entitiesUtils.createEmptyChest(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -102:
                                tag = entitiesUtils.createEmptyHopper(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -98:
                                tag = entitiesUtils.createEmptyDropper(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 23:
                                // For the two asset names, id 23 gets no tile entity here and is
                                // changed to -5 further down.
                                if (this.kostil_filename.contains("plan_10_0.schematic") | this.kostil_filename.contains("plan_10_1.schematic")) {
                                    break;
                                }
                                tag = entitiesUtils.createEmptyDispenser(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 25:
                                tag = entitiesUtils.createMusic(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 29:
                                // Values 8..15 first lose 8. Then 2 and 3 swap, and 4 and 5 swap,
                                // so data 11 becomes 3 and then 2. createPiston gets 29 whatever
                                // the data.
                                if (blocksData[block_numb_schem] >= 8) {
                                    this.scratch = blocksData[block_numb_schem] - 8;
                                    blocksData[block_numb_schem] = this.scratch.byteValue();
                                }
                                if (blocksData[block_numb_schem] == (byte) 2) {
                                    blocksData[block_numb_schem] = (byte) 3;
                                } else if (blocksData[block_numb_schem] == (byte) 3) {
                                    blocksData[block_numb_schem] = (byte) 2;
                                } else if (blocksData[block_numb_schem] == (byte) 4) {
                                    blocksData[block_numb_schem] = (byte) 5;
                                } else if (blocksData[block_numb_schem] == (byte) 5) {
                                    blocksData[block_numb_schem] = (byte) 4;
                                }
                                tag = entitiesUtils.createPiston(tile_x, y_file, tile_z, 29, newversion);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 54:
                                tag = entitiesUtils.createEmptyChest(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 61:
                                tag = entitiesUtils.createEmptyFurnace(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 33:
                                if (blocksData[block_numb_schem] >= 8) {
                                    this.scratch = blocksData[block_numb_schem] - 8;
                                    blocksData[block_numb_schem] = this.scratch.byteValue();
                                }
                                if (blocksData[block_numb_schem] == (byte) 2) {
                                    blocksData[block_numb_schem] = (byte) 3;
                                } else if (blocksData[block_numb_schem] == (byte) 3) {
                                    blocksData[block_numb_schem] = (byte) 2;
                                } else if (blocksData[block_numb_schem] == (byte) 4) {
                                    blocksData[block_numb_schem] = (byte) 5;
                                } else if (blocksData[block_numb_schem] == (byte) 5) {
                                    blocksData[block_numb_schem] = (byte) 4;
                                }
                                tag = entitiesUtils.createPiston(tile_x, y_file, tile_z, 33, newversion);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 34:
                                if (blocksData[block_numb_schem] >= 8) {
                                    this.scratch = blocksData[block_numb_schem] - 8;
                                    blocksData[block_numb_schem] = this.scratch.byteValue();
                                }
                                if (blocksData[block_numb_schem] == (byte) 2) {
                                    blocksData[block_numb_schem] = (byte) 3;
                                } else if (blocksData[block_numb_schem] == (byte) 3) {
                                    blocksData[block_numb_schem] = (byte) 2;
                                } else if (blocksData[block_numb_schem] == (byte) 4) {
                                    blocksData[block_numb_schem] = (byte) 5;
                                } else if (blocksData[block_numb_schem] == (byte) 5) {
                                    blocksData[block_numb_schem] = (byte) 4;
                                }
                                break;
                            case 43:
                                // Only 6 and 7 swap; other values are kept.
                                if (blocksData[block_numb_schem] == (byte) 6) {
                                    blocksData[block_numb_schem] = (byte) 7;
                                } else if (blocksData[block_numb_schem] == (byte) 7) {
                                    blocksData[block_numb_schem] = (byte) 6;
                                }
                                break;
                            case 44:
                                // The pairs 6 and 7 and 14 and 15 swap; other values are kept.
                                if (blocksData[block_numb_schem] == (byte) 6) {
                                    blocksData[block_numb_schem] = (byte) 7;
                                } else if (blocksData[block_numb_schem] == (byte) 7) {
                                    blocksData[block_numb_schem] = (byte) 6;
                                } else if (blocksData[block_numb_schem] == (byte) 14) {
                                    blocksData[block_numb_schem] = (byte) 15;
                                } else if (blocksData[block_numb_schem] == (byte) 15) {
                                    blocksData[block_numb_schem] = (byte) 14;
                                }
                                break;
                            case 116:
                                tag = entitiesUtils.createEmptyETable(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 117:
                                tag = entitiesUtils.createEmptyBStand(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -107:
                            case -106:
                                tag = entitiesUtils.createComparator(tile_x, y_file, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -105:
                                tag = entitiesUtils.createDaylightDetector(tile_x, y_file, tile_z);
                                this.entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            // These become 85 with data 0 here. Otherwise the clearing pass below
                            // would zero them, since it removes every id in -78..-1.
                            case -68:
                            case -67:
                            case -66:
                            case -65:
                            case -64:
                                this.schematic.blocksId[block_numb_schem] = (byte) 85;
                                this.schematic.blocksData[block_numb_schem] = (byte) 0;
                                break;
                            default:
                                break;
                        }

                        // Clears the cell when its id matches any dis_blocks entry or lies in
                        // -78..-1. Ids below -78, such as -118, -98 and -96, survive for the remap
                        // that follows.
                        for (int k = 0; k < dis_blocks.length; k++) {
                            byte id = this.schematic.blocksId[block_numb_schem];
                            if (id == dis_blocks[k] | id > 178 | (id >= -78) & (id < 0)) {
                                this.schematic.blocksId[block_numb_schem] = (byte) 0;
                                this.schematic.blocksData[block_numb_schem] = (byte) 0;
                            }
                        }

                        // An else-if chain, so each id is remapped at most once. -98 becomes 125
                        // and is not carried on to -99, and 126 becomes -98 without becoming 125.
                        // Both -118 and 95 map to 20.
                        if (this.schematic.blocksId[block_numb_schem] == (byte) -118) {
                            this.schematic.blocksId[block_numb_schem] = (byte) 20;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) -113 || this.schematic.blocksId[block_numb_schem] == (byte) 77) {
                            if (this.schematic.blocksData[block_numb_schem] == (byte) 1) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 5;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 2) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 4;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 3) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 3;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 4) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 2;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 5) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 1;
                            }
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) -98) {
                            this.schematic.blocksId[block_numb_schem] = (byte) 125;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) -96) {
                            this.schematic.blocksId[block_numb_schem] = (byte) 102;
                        } else if (this.schematic.blocksId[block_numb_schem] == 19) {
                            this.schematic.blocksId[block_numb_schem] = (byte) -86;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) 23) {
                            if (this.kostil_filename.contains("plan_10_0.schematic") | this.kostil_filename.contains("plan_10_1.schematic")) {
                                this.schematic.blocksId[block_numb_schem] = (byte) -5;
                            }
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) 95) {
                            this.schematic.blocksId[block_numb_schem] = (byte) 20;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) 125) {
                            this.schematic.blocksId[block_numb_schem] = (byte) -99;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) 126) {
                            this.schematic.blocksId[block_numb_schem] = (byte) -98;
                        }
                        // Column layout: the id sits at (x << 11) | (z << 7) | y, filling 16 x 16
                        // x 128 bytes. x 1, z 2 and y 5 give 2048 + 256 + 5 = 2309.
                        terrain_data[(x_file << 11) | (z_file << 7) | y_file] = this.schematic.blocksId[block_numb_schem];
                        int data_y = y_file / 2;
                        // Data nibbles follow at 32768 + x * 1024 + z * 64 + y / 2, two rows per
                        // byte. The same cell gives 32768 + 1024 + 128 + 2 = 33922.
                        int data_index = (z_file * 64) + (x_file * 1024 + (data_y + 32768));
                        // An odd y rewrites the byte with its own data in the high nibble and the
                        // cell below in the low nibble. An even y writes its own value into the low
                        // nibble and keeps the high one. The following odd y replaces that byte
                        // whenever it is still inside the range.
                        if (y_file % 2 == 1) {
                            this.scratch = 0;
                            int prev_y = y_file - 1;
                            int tmp_data;
                            // When the first placed row is odd, the row below it is not from the
                            // schematic. Only the high nibble is set, and the low nibble keeps
                            // the world's value.
                            if (prev_y - this.start_height < 0) {
                                if (this.schematic.blocksData[block_numb_schem] > (byte) 7) {
                                    // Values 8..15 are shifted as (value - 16) * 16, which keeps
                                    // the same low 8 bits within byte range: 9 gives -112, which
                                    // is 0x90.
                                    tmp_data = (this.schematic.blocksData[block_numb_schem] - 16) * 16;
                                } else {
                                    tmp_data = this.schematic.blocksData[block_numb_schem] * 16;
                                }
                                this.scratch = tmp_data + (terrain_data[data_index] & 15);
                                terrain_data[data_index] = this.scratch.byteValue();
                            } else {
                                // Index of the cell one row down in the same schematic column,
                                // written by the previous pass of the y loop.
                                int below = ((prev_y - this.start_height) * length + z_file - z_start + offsets_z[schem_z]) * width + x_file - x_start + offsets_x[schem_x];
                                if (this.schematic.blocksData[block_numb_schem] > (byte) 7) {
                                    tmp_data = (this.schematic.blocksData[block_numb_schem] - 16) * 16;
                                    tmp_data += this.schematic.blocksData[below];
                                } else {
                                    tmp_data = this.schematic.blocksData[block_numb_schem] * 16;
                                    tmp_data += this.schematic.blocksData[below];
                                }
                                this.scratch = tmp_data;
                                terrain_data[data_index] = this.scratch.byteValue();
                            }
                        } else {
                            // The stored high nibble is kept and the low nibble is set. If the
                            // last row is even, its byte keeps the world's upper half.
                            terrain_data[data_index] = (byte) (terrain_data[data_index] & 0xF0 | this.schematic.blocksData[block_numb_schem]);
                        }
                    }
                }
            }
            // The whole column is written back once per slice, replacing the stored value under
            // the same key.
            Builder.db.put(KeyCompile.compileKey(this.coords.x + schem_x, this.coords.z + schem_z, BLOCK_DATA), terrain_data);
            System.out.println("Logger1: PUT " + (this.coords.x + schem_x) + " | " + (this.coords.z + schem_z));
            logger(3, 0, null);
        } catch (Exception e) {
            // A failure here is only printed. This column is not written, and build_house still
            // reports success.
            System.out.println("Logger1: lightner error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Fixed-layout counterpart of writeChunkLegacy for one 16-row sub-chunk at layer coords.y +
     * schem_y. The arguments add sizes_y and offsets_y, so rows are sliced like x and z. The id
     * and data remaps follow the legacy writer with two extra cases, so schematic cells are
     * changed in place and each cell must be visited only once.
     */
    public void writeChunk(int width, int length, int height, int[] sizes_x, int[] sizes_y, int[] sizes_z, int[] offsets_x, int[] offsets_y, int[] offsets_z, int schem_x, int schem_y, int schem_z, Coordinates origin) {
        // This read sits outside the try, so a failing get reaches build_house's failure handling.
        byte[] new_key_byte_data = Builder.db.get(KeyCompile.compileNewKey(this.coords.x + schem_x, this.coords.z + schem_z, NEW_BLOCK_DATA, (byte) (this.coords.y + schem_y)));
        // A missing value, or one that is not exactly 10241 bytes (1 + 4096 + 3 * 2048), is
        // replaced by gen_new_chunk for this layer and av_height.
        if (new_key_byte_data == null || new_key_byte_data.length != 10241) {
            new_key_byte_data = this.worldUtils.gen_new_chunk(this.coords.y + schem_y, this.av_height);
        }
        try {
            int x_end;
            int y_end;
            int z_end;
            int y_start;
            // Only the bottom layer of slices calls gen_lower_chunks, once per column, passing
            // version_template, av_height and palettedVersion.
            if (schem_y == 0) {
                worldUtils.gen_lower_chunks(Builder.db, this.coords.x + schem_x, this.coords.y + schem_y, this.coords.z + schem_z, this.version_template, av_height, palettedVersion);
            }

            if (origin.x >= 0) {
                this.x_start = Math.abs(origin.x % 16);
            } else {
                this.x_start = Math.floorMod(origin.x, 16);
            }
            if (origin.y >= 0) {
                this.y_start = Math.abs(origin.y % 16);
            } else {
                this.y_start = Math.floorMod(origin.y, 16);
            }
            if (origin.z >= 0) {
                this.z_start = Math.abs(origin.z % 16);
            } else {
                this.z_start = Math.floorMod(origin.z, 16);
            }
            int x_start = schem_x == 0 ? this.x_start : 0;
            int z_start = schem_z == 0 ? this.z_start : 0;
            System.out.println("DEBUG1: X_start:" + x_start + " Z_start: " + this.z_start);
            // Rows start at the origin's in-chunk y only in the bottom layer; higher layers start
            // at 0.
            y_start = schem_y == 0 ? this.y_start : 0;
            if (schem_x != sizes_x.length - 1) {
                x_end = 16;
            } else if (width - sizes_x[0] == 0) {
                x_end = sizes_x[schem_x] + x_start;
            } else {
                x_end = sizes_x[schem_x];
            }
            // Uses the same end rule as x. Height 10 at origin y 4 fits in one slice, so rows
            // 4..13 are written.
            if (schem_y != sizes_y.length - 1) {
                y_end = 16;
            } else if (height - sizes_y[0] == 0) {
                y_end = sizes_y[schem_y] + y_start;
            } else {
                y_end = sizes_y[schem_y];
            }
            if (schem_z != sizes_z.length - 1) {
                z_end = 16;
            } else if (length - sizes_z[0] == 0) {
                z_end = sizes_z[schem_z] + z_start;
            } else {
                z_end = sizes_z[schem_z];
            }
            // Passes the absolute bounds for this sub-chunk, with y taken from the layer, before
            // any cell is written.
            entitiesUtils.checkTileEntities(Builder.db, this.coords.x + schem_x, this.coords.z + schem_z, (this.coords.x + schem_x) * 16 + x_start, (this.coords.x + schem_x) * 16 + x_end, (this.coords.y + schem_y) * 16 + y_start, (this.coords.y + schem_y) * 16 + y_end, (this.coords.z + schem_z) * 16 + z_start, (this.coords.z + schem_z) * 16 + z_end);
            for (int x_file = x_start; x_file < x_end; x_file++) {
                for (int z_file = z_start; z_file < z_end; z_file++) {
                    for (int y_file = y_start; y_file < y_end; y_file++) {
                        // Like the legacy index, except that the row is y_file - y_start +
                        // offsets_y[schem_y], so rows count from the slice start instead of from
                        // start_height.
                        int block_numb_schem = ((y_file - y_start + offsets_y[schem_y]) * length + z_file - z_start + offsets_z[schem_z]) * width + x_file - x_start + offsets_x[schem_x];
                        int tile_x = (this.coords.x + schem_x) * 16 + x_file;
                        int tile_y = (this.coords.y + schem_y) * 16 + y_file;
                        int tile_z = (this.coords.z + schem_z) * 16 + z_file;
                        byte[] blocksData = this.schematic.blocksData;
                        CompoundTag tag;

                        switch (this.schematic.blocksId[block_numb_schem]) {
                            case -116:
                                tag = entitiesUtils.createFlowerPlot(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -110:
                                tag = entitiesUtils.createEmptyChest(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -102:
                                tag = entitiesUtils.createEmptyHopper(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -98:
                                tag = entitiesUtils.createEmptyDropper(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 23:
                                if (this.kostil_filename.contains("plan_10_0.schematic") | this.kostil_filename.contains("plan_10_1.schematic")) {
                                    break;
                                }
                                tag = entitiesUtils.createEmptyDispenser(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 25:
                                tag = entitiesUtils.createMusic(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 29:
                                if (blocksData[block_numb_schem] >= 8) {
                                    this.scratch = blocksData[block_numb_schem] - 8;
                                    blocksData[block_numb_schem] = this.scratch.byteValue();
                                }
                                if (blocksData[block_numb_schem] == (byte) 2) {
                                    blocksData[block_numb_schem] = (byte) 3;
                                } else if (blocksData[block_numb_schem] == (byte) 3) {
                                    blocksData[block_numb_schem] = (byte) 2;
                                } else if (blocksData[block_numb_schem] == (byte) 4) {
                                    blocksData[block_numb_schem] = (byte) 5;
                                } else if (blocksData[block_numb_schem] == (byte) 5) {
                                    blocksData[block_numb_schem] = (byte) 4;
                                }
                                tag = entitiesUtils.createPiston(tile_x, tile_y, tile_z, 29, newversion);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 54:
                                tag = entitiesUtils.createEmptyChest(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 61:
                                tag = entitiesUtils.createEmptyFurnace(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            // -5 and -4 become 35 before the clearing pass, which would otherwise
                            // zero them as ids in -78..-1.
                            case -5:
                            case -4:
                                this.schematic.blocksId[block_numb_schem] = (byte) 35;
                                break;
                            case 33:
                                if (blocksData[block_numb_schem] >= 8) {
                                    this.scratch = blocksData[block_numb_schem] - 8;
                                    blocksData[block_numb_schem] = this.scratch.byteValue();
                                }
                                if (blocksData[block_numb_schem] == (byte) 2) {
                                    blocksData[block_numb_schem] = (byte) 3;
                                } else if (blocksData[block_numb_schem] == (byte) 3) {
                                    blocksData[block_numb_schem] = (byte) 2;
                                } else if (blocksData[block_numb_schem] == (byte) 4) {
                                    blocksData[block_numb_schem] = (byte) 5;
                                } else if (blocksData[block_numb_schem] == (byte) 5) {
                                    blocksData[block_numb_schem] = (byte) 4;
                                }
                                tag = entitiesUtils.createPiston(tile_x, tile_y, tile_z, 33, newversion);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 34:
                                if (blocksData[block_numb_schem] >= 8) {
                                    this.scratch = blocksData[block_numb_schem] - 8;
                                    blocksData[block_numb_schem] = this.scratch.byteValue();
                                }
                                if (blocksData[block_numb_schem] == (byte) 2) {
                                    blocksData[block_numb_schem] = (byte) 3;
                                } else if (blocksData[block_numb_schem] == (byte) 3) {
                                    blocksData[block_numb_schem] = (byte) 2;
                                } else if (blocksData[block_numb_schem] == (byte) 4) {
                                    blocksData[block_numb_schem] = (byte) 5;
                                } else if (blocksData[block_numb_schem] == (byte) 5) {
                                    blocksData[block_numb_schem] = (byte) 4;
                                }
                                break;
                            case 43:
                                if (blocksData[block_numb_schem] == (byte) 6) {
                                    blocksData[block_numb_schem] = (byte) 7;
                                } else if (blocksData[block_numb_schem] == (byte) 7) {
                                    blocksData[block_numb_schem] = (byte) 6;
                                }
                                break;
                            case 44:
                                if (blocksData[block_numb_schem] == (byte) 6) {
                                    blocksData[block_numb_schem] = (byte) 7;
                                } else if (blocksData[block_numb_schem] == (byte) 7) {
                                    blocksData[block_numb_schem] = (byte) 6;
                                } else if (blocksData[block_numb_schem] == (byte) 14) {
                                    blocksData[block_numb_schem] = (byte) 15;
                                } else if (blocksData[block_numb_schem] == (byte) 15) {
                                    blocksData[block_numb_schem] = (byte) 14;
                                }
                                break;
                            case 116:
                                tag = entitiesUtils.createEmptyETable(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case 117:
                                tag = entitiesUtils.createEmptyBStand(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -107:
                            case -106:
                                tag = entitiesUtils.createComparator(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -105:
                                tag = entitiesUtils.createDaylightDetector(tile_x, tile_y, tile_z);
                                this.entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;
                            case -68:
                            case -67:
                            case -66:
                            case -65:
                            case -64:
                                this.schematic.blocksId[block_numb_schem] = (byte) 85;
                                this.schematic.blocksData[block_numb_schem] = (byte) 0;
                                break;
                            default:
                                break;
                        }

                        for (int i = 0; i < dis_blocks.length; i++) {
                            boolean condition = false;
                            condition |= this.schematic.blocksId[block_numb_schem] == dis_blocks[i];
                            condition |= this.schematic.blocksId[block_numb_schem] > 178;
                            condition |= (this.schematic.blocksId[block_numb_schem] >= (byte) -78) & (this.schematic.blocksId[block_numb_schem] < (byte) 0);
                            if (condition) {
                                this.schematic.blocksId[block_numb_schem] = (byte) 0;
                                this.schematic.blocksData[block_numb_schem] = (byte) 0;
                            }
                        }

                        if (this.schematic.blocksId[block_numb_schem] == (byte) -118) {
                            this.schematic.blocksId[block_numb_schem] = (byte) 20;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) -113 || this.schematic.blocksId[block_numb_schem] == (byte) 77) {
                            if (this.schematic.blocksData[block_numb_schem] == (byte) 1) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 5;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 2) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 4;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 3) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 3;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 4) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 2;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 5) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 1;
                            }
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) -98) {
                            this.schematic.blocksId[block_numb_schem] = (byte) 125;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) 23) {
                            if (this.kostil_filename.contains("plan_10_0.schematic") | this.kostil_filename.contains("plan_10_1.schematic")) {
                                this.schematic.blocksId[block_numb_schem] = (byte) -5;
                            }
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) -96) {
                            this.schematic.blocksId[block_numb_schem] = (byte) 102;
                        } else if (this.schematic.blocksId[block_numb_schem] == 19) {
                            this.schematic.blocksId[block_numb_schem] = (byte) -86;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) 95) {
                            this.schematic.blocksId[block_numb_schem] = (byte) 20;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) 125) {
                            this.schematic.blocksId[block_numb_schem] = (byte) -99;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) 126) {
                            this.schematic.blocksId[block_numb_schem] = (byte) -98;
                        } else if (this.schematic.blocksId[block_numb_schem] == (byte) 96 || this.schematic.blocksId[block_numb_schem] == (byte) -89) {
                            if (this.schematic.blocksData[block_numb_schem] == (byte) 0) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 3;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 1) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 2;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 2) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 1;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 3) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 0;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 4) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 11;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 5) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 10;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 6) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 9;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 7) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 8;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 8) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 7;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 9) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 6;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 10) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 5;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 11) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 4;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 12) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 15;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 13) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 14;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 14) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 13;
                            } else if (this.schematic.blocksData[block_numb_schem] == (byte) 15) {
                                this.schematic.blocksData[block_numb_schem] = (byte) 12;
                            }
                        }
                        // Byte 0 is left as read. Ids fill 1..4096 at 1 + x * 256 + z * 16 + y, so
                        // x 1, z 2 and y 5 give 1 + 256 + 32 + 5 = 294.
                        new_key_byte_data[(z_file * 16) + (x_file * 256 + y_file) + 1] = this.schematic.blocksId[block_numb_schem];
                        int data_y = y_file / 2;
                        // Data nibbles start at 4097, at x * 128 + z * 8 + y / 2. The same cell
                        // gives 4097 + 128 + 16 + 2 = 4243.
                        int data_index = (z_file * 8) + (x_file * 128 + (data_y + 4097));
                        if (y_file % 2 == 1) {
                            this.scratch = 0;
                            // prev_y is relative to the slice's first row. Below 0 means the row
                            // under this one belongs to the existing world, so the low nibble
                            // keeps its value.
                            int prev_y = y_file - 1 - y_start;
                            int tmp_data;
                            if (prev_y < 0) {
                                if (this.schematic.blocksData[block_numb_schem] > (byte) 7) {
                                    tmp_data = (this.schematic.blocksData[block_numb_schem] - 16) * 16;
                                } else {
                                    tmp_data = this.schematic.blocksData[block_numb_schem] * 16;
                                }
                                this.scratch = tmp_data + (new_key_byte_data[data_index] & 15);
                                new_key_byte_data[data_index] = this.scratch.byteValue();
                            } else {
                                // Schematic index of the row below, within the same slice.
                                int below = ((prev_y + offsets_y[schem_y]) * length + z_file - z_start + offsets_z[schem_z]) * width + x_file - x_start + offsets_x[schem_x];
                                if (this.schematic.blocksData[block_numb_schem] > (byte) 7) {
                                    tmp_data = (this.schematic.blocksData[block_numb_schem] - 16) * 16;
                                } else {
                                    tmp_data = this.schematic.blocksData[block_numb_schem] * 16;
                                }
                                // The low nibble comes from the row below as it now stands in the
                                // schematic, after that row's own remaps.
                                this.scratch = tmp_data + this.schematic.blocksData[below];
                                new_key_byte_data[data_index] = this.scratch.byteValue();
                            }

                        } else {
                            new_key_byte_data[data_index] = (byte) (new_key_byte_data[data_index] & 0xF0 | this.schematic.blocksData[block_numb_schem]);
                        }
                    }
                }
            }
            // The sub-chunk is stored under the same 10-byte key it was read from.
            Builder.db.put(KeyCompile.compileNewKey(
                    this.coords.x + schem_x,
                    this.coords.z + schem_z,
                    NEW_BLOCK_DATA, (byte) (this.coords.y + schem_y)), new_key_byte_data);
            System.out.println("Logger1: PUT " + (this.coords.x + schem_x) + " | " + (this.coords.z + schem_z));
            logger(3, 0, null);
        } catch (Exception e) {
            // A failure is only printed, and the sub-chunk keeps its stored value.
            System.out.println("Logger1: lightner error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Paletted counterpart of writeChunk. It reads or creates the sub-chunk as PalettedChunkData,
     * adds tile entities by palette id, and sets each cell from schematicPalette. It then drops
     * unused palette entries and stores the result. Blocks are copied as they are, with no id
     * remapping or clearing.
     */
    public void writeChunkPaletted(int width, int length, int height, int[] sizes_x, int[] sizes_y, int[] sizes_z, int[] offsets_x, int[] offsets_y, int[] offsets_z, int schem_x, int schem_y, int schem_z, Coordinates origin) {
        // Get existing chunk data
        byte[] existingData = Builder.db.get(KeyCompile.compileNewKey(this.coords.x + schem_x, this.coords.z + schem_z, NEW_BLOCK_DATA, (byte) (this.coords.y + schem_y)));

        PalettedChunkData chunkData;
        // The object made for a missing sub-chunk is replaced by worldUtils.createPalettedChunk
        // inside the try before it is used. A failure in getDataFromSubChunk, which sits outside
        // the try, reaches build_house's failure handling.
        if (existingData == null) {
            chunkData = new PalettedChunkData(true);
        } else {
            chunkData = this.palettedFormatHelper.getDataFromSubChunk(existingData);
        }

        try {
            int x_end;
            int y_end;
            int z_end;
            int y_start;

            if (schem_y == 0) {
                worldUtils.gen_lower_chunks(Builder.db, this.coords.x + schem_x, this.coords.y + schem_y, this.coords.z + schem_z, this.version_template, av_height, palettedVersion);
            }

            if (existingData == null) {
                chunkData = this.worldUtils.createPalettedChunk(this.coords.y + schem_y, this.av_height);
            }

            if (origin.x >= 0) {
                this.x_start = Math.abs(origin.x % 16);
            } else {
                this.x_start = Math.floorMod(origin.x, 16);
            }
            if (origin.y >= 0) {
                this.y_start = Math.abs(origin.y % 16);
            } else {
                this.y_start = Math.floorMod(origin.y, 16);
            }
            if (origin.z >= 0) {
                this.z_start = Math.abs(origin.z % 16);
            } else {
                this.z_start = Math.floorMod(origin.z, 16);
            }

            int x_start = schem_x == 0 ? this.x_start : 0;
            int z_start = schem_z == 0 ? this.z_start : 0;

            System.out.println("DEBUG1: X_start:" + x_start + " Z_start: " + this.z_start);

            y_start = schem_y == 0 ? this.y_start : 0;

            if (schem_x != sizes_x.length - 1) {
                x_end = 16;
            } else if (width - sizes_x[0] == 0) {
                x_end = sizes_x[schem_x] + x_start;
            } else {
                x_end = sizes_x[schem_x];
            }

            if (schem_y != sizes_y.length - 1) {
                y_end = 16;
            } else if (height - sizes_y[0] == 0) {
                y_end = sizes_y[schem_y] + y_start;
            } else {
                y_end = sizes_y[schem_y];
            }

            if (schem_z != sizes_z.length - 1) {
                z_end = 16;
            } else if (length - sizes_z[0] == 0) {
                z_end = sizes_z[schem_z] + z_start;
            } else {
                z_end = sizes_z[schem_z];
            }

            entitiesUtils.checkTileEntities(Builder.db, this.coords.x + schem_x, this.coords.z + schem_z, (this.coords.x + schem_x) * 16 + x_start, (this.coords.x + schem_x) * 16 + x_end, (this.coords.y + schem_y) * 16 + y_start, (this.coords.y + schem_y) * 16 + y_end, (this.coords.z + schem_z) * 16 + z_start, (this.coords.z + schem_z) * 16 + z_end);

            for (int x_file = x_start; x_file < x_end; x_file++) {
                for (int z_file = z_start; z_file < z_end; z_file++) {
                    for (int y_file = y_start; y_file < y_end; y_file++) {
                        // Same schematic index as the other writers, with its terms reordered.
                        int block_numb_schem = x_file - x_start + offsets_x[schem_x] +
                                ((y_file - y_start + offsets_y[schem_y]) * length + z_file - z_start +
                                        offsets_z[schem_z]) * width;
                        int tile_x = (this.coords.x + schem_x) * 16 + x_file;
                        int tile_y = (this.coords.y + schem_y) * 16 + y_file;
                        int tile_z = (this.coords.z + schem_z) * 16 + z_file;
                        CompoundTag tag;

                        // Handle block entities first
                        switch (schematicPalette.getId(block_numb_schem)) {
                            case "minecraft:dispenser":
                                if (this.kostil_filename.contains("plan_10_0.schematic") | this.kostil_filename.contains("plan_10_1.schematic")) {
                                    break;
                                }
                                tag = entitiesUtils.createEmptyDispenser(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:hopper":
                                tag = entitiesUtils.createEmptyHopper(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:dropper":
                                tag = entitiesUtils.createEmptyDropper(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:furnace":
                                tag = entitiesUtils.createEmptyFurnace(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:sticky_piston":
                                tag = entitiesUtils.createPiston(tile_x, tile_y, tile_z, 29, newversion);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:piston":
                                tag = entitiesUtils.createPiston(tile_x, tile_y, tile_z, 33, newversion);
                                this.entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:noteblock":
                                tag = entitiesUtils.createMusic(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:chest":
                                tag = entitiesUtils.createEmptyChest(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:enchanting_table":
                                tag = entitiesUtils.createEmptyETable(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:brewing_stand":
                                tag = entitiesUtils.createEmptyBStand(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:unpowered_comparator":
                                tag = entitiesUtils.createComparator(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:powered_comparator":
                                tag = entitiesUtils.createComparator(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:daylight_detector":
                                tag = entitiesUtils.createDaylightDetector(tile_x, tile_y, tile_z);
                                this.entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:flower_pot":
                                tag = entitiesUtils.createFlowerPlot(tile_x, tile_y, tile_z);
                                this.entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            case "minecraft:trapped_chest":
                                tag = entitiesUtils.createEmptyChest(tile_x, tile_y, tile_z);
                                entitiesUtils.writeTileEntitity(Builder.db, tag, schem_x, schem_z, this.coords);
                                break;

                            default:
                                break;
                        }

                        // Copy the actual block from palette
                        PaletteEntry blockToPlace = schematicPalette.getBlock(block_numb_schem);
                        // setBlockInChunk returns the chunk to use from then on, so its result
                        // replaces chunkData for every cell.
                        chunkData = this.palettedFormatHelper.setBlockInChunk(chunkData, blockToPlace, x_file, y_file, z_file);
                    }
                }
            }

            // Remove unused blocks and convert back to byte format
            PalettedChunkData cleanedData = this.palettedFormatHelper.removeUnusedBlocks(chunkData);
            // The bytes written back come from the cleaned copy, not from chunkData.
            byte[] new_key_byte_data = this.palettedFormatHelper.writeDataToSubchunk(cleanedData);

            // Put the updated chunk back
            Builder.db.put(KeyCompile.compileNewKey(this.coords.x + schem_x, this.coords.z + schem_z, NEW_BLOCK_DATA, (byte) (this.coords.y + schem_y)), new_key_byte_data);
            System.out.println("Logger1: PUT " + (this.coords.x + schem_x) + " | " + (this.coords.z + schem_z));
            logger(3, 0, null);
        } catch (Exception e) {
            // A failure is only printed, and this sub-chunk is not stored.
            System.out.println("Logger1: lightner error: " + e);
        }
    }

    /**
     * Estimates ground height for legacy columns. For each in-chunk (x, z) it records the highest
     * non-zero y, then averages the 256 values plus 5 with integer division. It scans x_st_chunk -
     * 1..x_st_chunk and z_st_chunk - 1..z_st_chunk, four chunks in all. A later chunk in loop
     * order overwrites a column's value whenever it has any block there.
     */
    public int check_heigth(int x_st_chunk, int z_st_chunk) {
        int[] high_blocks = new int[256];
        byte[] byte_data;
        try {
            // Opens its own handle on the static Builder.db and closes it before returning.
            Builder.db = new DB(new File(this.map_path));
            if (this.newmcpe) {
                Builder.db.open();
            } else {
                Builder.db.open_old();
            }
            for (int x = x_st_chunk - 1; x < x_st_chunk + 1; x++) {
                for (int z = z_st_chunk - 1; z < z_st_chunk + 1; z++) {
                    byte_data = Builder.db.get(KeyCompile.compileKey(x, z, BLOCK_DATA));
                    for (int x_chunk = 0; x_chunk < 16; x_chunk++) {
                        for (int z_chunk = 0; z_chunk < 16; z_chunk++) {
                            for (int y_chunk = 0; y_chunk < 128; y_chunk++) {
                                // A missing chunk leaves its columns untouched. The ascending y
                                // loop leaves the highest filled row.
                                if (!(byte_data == null || byte_data[(x_chunk << 11) | (z_chunk << 7) | y_chunk] == 0)) {
                                    high_blocks[(z_chunk * 16) + x_chunk] = y_chunk;
                                }
                            }
                        }
                    }
                }
            }
            Builder.db.close();
        } catch (Exception e) {
            // the average is taken from whatever could be read
            Builder.db.close();
        }
        // Starting at 5 shifts the average slightly: all 256 columns at 63 give (5 + 16128) / 256
        // = 63, and an all-empty scan gives 5 / 256 = 0.
        int out = 5;
        for (int i : high_blocks) {
            out += i;
        }
        out /= 256;
        // Zero means nothing was found. The template column terrain_template is tried next, and 60
        // is returned if it is empty too.
        if (out != 0) {
            return out;
        }
        // The fallback adds onto high_blocks as the first pass left it and continues from out = 0,
        // without the 5. A template with every column at 60 gives 15360 / 256 = 60.
        try {
            for (int x_chunk = 0; x_chunk < 16; x_chunk++) {
                for (int z_chunk = 0; z_chunk < 16; z_chunk++) {
                    for (int y_chunk = 0; y_chunk < 128; y_chunk++) {
                        if (this.terrain_template[(x_chunk << 11) | (z_chunk << 7) | y_chunk] != 0) {
                            high_blocks[(z_chunk * 16) + x_chunk] = y_chunk;
                        }
                    }
                }
            }
            for (int i2 : high_blocks) {
                out += i2;
            }
            out /= 256;
            if (out == 0) {
                return 60;
            }
            return out;
        } catch (Exception e) {
            // A null terrain_template fails on the first read and returns out, which is 0 at this
            // point.
            System.out.println(e);
            return out;
        }
    }

    /**
     * Sub-chunk form of check_heigth over the same four chunks. It reads layers 0..7 of each chunk
     * and takes height as layer * 16 + row, so results lie in 0..127. Fixed-layout sub-chunks are
     * read by id byte, and paletted ones by whether the palette id is not air.
     */
    public int new_check_heigth(int x_st_chunk, int z_st_chunk) {
        int[] high_blocks = new int[256];
        byte[] byte_data;
        try {
            Builder.db = new DB(new File(this.map_path));
            if (this.newmcpe) {
                Builder.db.open();
            } else {
                Builder.db.open_old();
            }
            for (int x = x_st_chunk - 1; x < x_st_chunk + 1; x++) {
                for (int z = z_st_chunk - 1; z < z_st_chunk + 1; z++) {
                    // Layers run upward, so each column ends with its highest block, taken from
                    // the last chunk in loop order that had one there.
                    for (int y = 0; y < 8; y++) {
                        byte_data = Builder.db.get(KeyCompile.compileNewKey(x, z, NEW_BLOCK_DATA, (byte) y));
                        if (byte_data != null) {
                            if (!this.palettedVersion) {
                                //old method
                                for (int x_chunk = 0; x_chunk < 16; x_chunk++) {
                                    for (int z_chunk = 0; z_chunk < 16; z_chunk++) {
                                        for (int y_chunk = 0; y_chunk < 16; y_chunk++) {
                                            // The id byte sits at 1 + x * 256 + z * 16 + y, the
                                            // same layout the writer uses.
                                            if (!(byte_data[(x_chunk * 256) + ((z_chunk) * 16) + y_chunk + 1] == 0)) {
                                                high_blocks[((z_chunk) * 16) + x_chunk] = (y * 16) + y_chunk;
                                            }
                                        }
                                    }
                                }
                            } else {
                                //new paletted method
                                PalettedChunkData chunkData = this.palettedFormatHelper.getDataFromSubChunk(byte_data);
                                for (int x_chunk = 0; x_chunk < 16; x_chunk++) {
                                    for (int z_chunk = 0; z_chunk < 16; z_chunk++) {
                                        for (int y_chunk = 0; y_chunk < 16; y_chunk++) {
                                            try {
                                                // A failing cell lookup only prints the chunk and
                                                // layer, and the scan goes on with the next cell.
                                                if (!(this.palettedFormatHelper.getBlockInChunk(chunkData, x_chunk, y_chunk, z_chunk).id.equals("minecraft:air"))) {
                                                    high_blocks[((z_chunk) * 16) + x_chunk] = (y * 16) + y_chunk;
                                                }
                                            } catch (Exception e) {
                                                System.out.println("Chunk: X:" + x + " Z:" + z + " Y:" + y);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Builder.db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Builder.db.close();
        }
        // Averages the same way as check_heigth: 5 plus the sum, divided by 256.
        int out = 5;
        for (int i : high_blocks) {
            out += i;
        }
        try {
            out /= 256;
            if (out != 0) {
                return out;
            }
            // Falls back on the template sub-chunk terrain_template, whose rows only cover 0..15;
            // returns 60 if that is empty too.
            if (!this.palettedVersion) {
                for (int x_chunk = 0; x_chunk < 16; x_chunk++) {
                    for (int z_chunk = 0; z_chunk < 16; z_chunk++) {
                        for (int y_chunk = 0; y_chunk < 16; y_chunk++) {
                            if (!(terrain_template[(z_chunk * 16) + (x_chunk * 256 + y_chunk) + 1] == 0)) {
                                high_blocks[(z_chunk * 16) + x_chunk] = y_chunk;
                            }
                        }
                    }
                }
            } else {
                PalettedChunkData chunkData = this.palettedFormatHelper.getDataFromSubChunk(this.terrain_template);
                for (int x_chunk = 0; x_chunk < 16; x_chunk++) {
                    for (int z_chunk = 0; z_chunk < 16; z_chunk++) {
                        for (int y_chunk = 0; y_chunk < 16; y_chunk++) {
                            if (!(this.palettedFormatHelper.getBlockInChunk(chunkData, x_chunk, y_chunk, z_chunk).id.equals("minecraft:air"))) {
                                high_blocks[(z_chunk * 16) + x_chunk] = y_chunk;
                            }
                        }
                    }
                }
            }
            for (int i2 : high_blocks) {
                out += i2;
            }
            out /= 256;
            if (out == 0) {
                return 60;
            }
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            // When the fallback scan fails, out is still 0 here.
            return out;
        }
    }

    /**
     * Writes the four bytes 2, 0, 0, 0 under tag 54 for the column at coords plus the slice
     * indexes, replacing any earlier value.
     */
    public void setChunkFinalizedState(int schem_x, int schem_z) {
        Builder.db.put(KeyCompile.compileKey(this.coords.x + schem_x, this.coords.z + schem_z, (byte) 54), new byte[]{2, 0, 0, 0});
    }

    /**
     * Paletted worlds always get tag 118 set to 7. Otherwise version_template is written only
     * where the chunk has no tag 118 yet.
     */
    public void setChunkVersion(int schem_x, int schem_z) {
        // old_version is consulted only when palettedVersion is false.
        byte[] old_version = Builder.db.get(KeyCompile.compileKey(this.coords.x + schem_x, this.coords.z + schem_z, TYPE_DATA));
        if (this.palettedVersion) {
            // Set version to 7 for paletted format
            Builder.db.put(KeyCompile.compileKey(this.coords.x + schem_x, this.coords.z + schem_z, TYPE_DATA), new byte[]{7});
        } else if (old_version == null) {
            Builder.db.put(KeyCompile.compileKey(this.coords.x + schem_x, this.coords.z + schem_z, TYPE_DATA), this.version_template);
        }
    }

    /**
     * Rebuilds the tag 45 record of a chunk: 256 two-byte heights, then 256 bytes copied from
     * data2d_template. Each height is the highest non-air y across sub-chunks 0..15, written to the
     * low byte of its pair. Columns with no blocks stay 0. Any failure, including a null
     * data2d_template, is logged and the record is not written.
     */
    public void getData2D(int schem_x, int schem_z) {
        byte[] heightMap = new byte[768];

        try {
            // Layers 0..15 are scanned upward, so each column's entry ends at its highest non-air
            // row. The (byte) cast keeps only the low 8 bits, so row 200 is stored as -56.
            for (int ch = 0; ch < 16; ch++) {
                byte[] TerrainData;
                TerrainData = Builder.db.get(KeyCompile.compileNewKey(this.coords.x + schem_x, this.coords.z + schem_z, NEW_BLOCK_DATA, (byte) ch));

                if (TerrainData != null) {
                    if (this.palettedVersion) {
                        PalettedChunkData newChunkData = palettedFormatHelper.getDataFromSubChunk(TerrainData);

                        // Find highest block using paletted format
                        for (int x_chunk = 0; x_chunk < 16; x_chunk++) {
                            for (int z_chunk = 0; z_chunk < 16; z_chunk++) {
                                for (int y_chunk = (ch * 16); y_chunk < ch * 16 + 16; y_chunk++) {
                                    // Palette indexes use the same x * 256 + z * 16 + y order as
                                    // the fixed layout. An index outside the palette is skipped.
                                    int paletteIndex = newChunkData.blockIndexes[(y_chunk - ch * 16) + (x_chunk * 256) + (z_chunk * 16)];
                                    if (paletteIndex >= 0 && paletteIndex < newChunkData.palette.size()
                                            && !newChunkData.palette.get(paletteIndex).id.equals("minecraft:air")) {
                                        heightMap[((z_chunk * 16) + x_chunk) * 2] = (byte) y_chunk;
                                    }
                                }
                            }
                        }
                    } else {
                        // Legacy format handling
                        for (int x_chunk = 0; x_chunk < 16; x_chunk++) {
                            for (int z_chunk = 0; z_chunk < 16; z_chunk++) {
                                for (int y_chunk = (ch * 16); y_chunk < ch * 16 + 16; y_chunk++) {
                                    int index = (y_chunk - ch * 16) + (x_chunk * 256) + (z_chunk * 16) + 1;
                                    // The length test stops short values from being read past
                                    // their end.
                                    if (index < TerrainData.length && TerrainData[index] != 0) {
                                        heightMap[((z_chunk * 16) + x_chunk) * 2] = (byte) y_chunk;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            for (int k = 512; k < 768; k++) {
                heightMap[k] = this.data2d_template[k];
            }
            logger(1, 0, null);
            // Put heightMap data
            Builder.db.put(KeyCompile.compileKey(this.coords.x + schem_x, this.coords.z + schem_z, (byte) 45), heightMap);
        } catch (Exception e) {
            logger(1, 2, e);
        }
    }

    /**
     * Reads only Width, Height and Length from a schematic file and returns them as {width,
     * height, length}. It overwrites the sizes of the shared schematic as it goes. Any failure
     * returns {0, 0, 0}.
     */
    public int[] get_size(String path) {
        try (InputStream input = new FileInputStream(path); NBTInputStream nbtStream = new NBTInputStream(input)) {
            Map<String, Tag<?>> schematics = ((CompoundTag) nbtStream.readTag()).getValue();
            this.schematic.width = (Short) getChildTag(schematics, "Width", ShortTag.class).getValue();
            this.schematic.height = (Short) getChildTag(schematics, "Height", ShortTag.class).getValue();
            this.schematic.length = (Short) getChildTag(schematics, "Length", ShortTag.class).getValue();
            return new int[]{this.schematic.width, this.schematic.height, this.schematic.length};
        } catch (Exception e) {
            return new int[3];
        }
    }

    /**
     * A module index outside 0..4 or a status index outside 0..3 throws
     * ArrayIndexOutOfBoundsException. Callers here use module 0 for check_chunks, 1 for getData2D
     * and minimap, 2 for build_house and 3 for the writers.
     */
    public void logger(int module, int status, Exception e) {
        String[] modules = new String[]{"check_chunks", "minimap", "builder", "chunk_lightner", "chunk_generator"};
        String[] statuses = new String[]{"OK", "Not found", "Exception", "Check"};
        if (e != null) {
            System.out.println("Logger, module: " + modules[module] + " Status: " + statuses[status] + " " + e);
            e.printStackTrace();
            return;
        }
        System.out.println("Logger, module: " + modules[module] + " Status: " + statuses[status]);
    }

    /**
     * Builds a 112 x 112 top-down map (12544 bytes, cell index x + z * 112) of the 7 x 7 chunks
     * centred on the player's chunk. Each cell holds the id of the highest block found. Sub-chunk
     * worlds scan layers 0..7; legacy worlds scan rows 0..127. Missing terrain is generated from
     * av_height and, for legacy worlds, start_height and terrain_template, so these come from the
     * last build_house or are 0 before any build.
     */
    public byte[] minimap() {
        byte[] data;
        int i;
        byte[] byte_data;
        int x;
        int x_i;
        int z;
        int z_i;
        PalettedChunkData terrainData;

        if (this.newversion) {
            data = new byte[12544];
            // floorDiv maps negative positions to the chunk below: x = -1 gives chunk -1.
            x = Math.floorDiv(this.player_coords.x, 16);
            z = Math.floorDiv(this.player_coords.z, 16);
            i = this.player_coords.y / 16;
            try {
                Builder.db = new DB(new File(this.map_path));
                if (newmcpe) {
                    Builder.db.open();
                } else {
                    Builder.db.open_old();
                }
                for (x_i = 0; x_i < 7; x_i++) {
                    for (z_i = 0; z_i < 7; z_i++) {
                        for (i = 0; i < 8; i++) {
                            // Chunks run from x - 3 to x + 3, so x_i = 3 is the player's own
                            // chunk.
                            byte_data = Builder.db.get(KeyCompile.compileNewKey(x - 3 + x_i, z - 3 + z_i, NEW_BLOCK_DATA, (byte) i));

                            // Check if we're using paletted version
                            if (this.palettedVersion && this.newversion) {
                                if (byte_data == null) {
                                    terrainData = this.worldUtils.createPalettedChunk(i, this.av_height);
                                } else {
                                    terrainData = this.palettedFormatHelper.getDataFromSubChunk(byte_data);
                                }
                                for (int x_file = x_i * 16; x_file < (x_i * 16) + 16; x_file++) {
                                    for (int z_file = z_i * 16; z_file < (z_i * 16) + 16; z_file++) {
                                        for (int y_file = i * 16; y_file < (i * 16) + 16; y_file++) {
                                            // Local index within the sub-chunk, in x * 256 + z *
                                            // 16 + y order. Higher rows come later and overwrite
                                            // the cell, so the highest block wins.
                                            int blockIndex = ((z_file - (z_i * 16)) * 16) + (y_file - (i * 16)) + ((x_file - (x_i * 16)) * 256);
                                            int paletteIndex = terrainData.blockIndexes[blockIndex];
                                            if (paletteIndex >= 0 && paletteIndex < terrainData.palette.size()) {
                                                if (!terrainData.palette.get(paletteIndex).id.equals("minecraft:air")) {
                                                    String blockName = terrainData.palette.get(paletteIndex).id;
                                                    // Palette names are turned back into byte ids
                                                    // through stringIdToByteId.
                                                    data[(x_file + (z_file * 112))] = this.palettedFormatHelper.stringIdToByteId(blockName);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Legacy handling
                                if (byte_data == null) {
                                    byte_data = this.worldUtils.gen_new_chunk(i, this.av_height);
                                }
                                for (int x_file = x_i * 16; x_file < (x_i * 16) + 16; x_file++) {
                                    for (int z_file = z_i * 16; z_file < (z_i * 16) + 16; z_file++) {
                                        for (int y_file = i * 16; y_file < (i * 16) + 16; y_file++) {
                                            int blockOffset = ((z_file - (z_i * 16)) * 16) + (y_file - (i * 16)) + ((x_file - (x_i * 16)) * 256) + 1;
                                            // Short values are guarded by the length test, and
                                            // zero ids never overwrite a cell.
                                            if (blockOffset < byte_data.length && byte_data[blockOffset] != 0) {
                                                data[x_file + (z_file * 112)] = byte_data[blockOffset];
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                logger(1, 0, null);

            } catch (Exception e2) {
                logger(1, 2, e2);
            }
            // Closed after either outcome. The array is returned even when the scan failed,
            // holding the cells filled so far.
            Builder.db.close();
            return data;
        }
        data = new byte[12544];
        x = Math.floorDiv(this.player_coords.x, 16);
        z = Math.floorDiv(this.player_coords.z, 16);
        try {
            Builder.db = new DB(new File(this.map_path));
            if (this.newmcpe) {
                Builder.db.open();
            } else {
                Builder.db.open_old();
            }
            for (x_i = 0; x_i < 7; x_i++) {
                for (z_i = 0; z_i < 7; z_i++) {
                    byte_data = Builder.db.get(KeyCompile.compileKey(x - 3 + x_i, z - 3 + z_i, BLOCK_DATA));
                    if (byte_data == null) {
                        byte_data = this.worldUtils.gen_chunk(this.start_height, this.av_height, this.terrain_template);
                    }
                    for (int x_file = x_i * 16; x_file < (x_i * 16) + 16; x_file++) {
                        for (int z_file = z_i * 16; z_file < (z_i * 16) + 16; z_file++) {
                            for (int y_file = 0; y_file < 128; y_file++) {
                                // Uses the same column layout as writeChunkLegacy: (x << 11) | (z
                                // << 7) | y.
                                int block_numb_chunk = (x_file - x_i * 16 << 11) | (z_file - (z_i * 16) << 7) | y_file;
                                if (byte_data[block_numb_chunk] != 0) {
                                    data[x_file + (z_file * 112)] = byte_data[block_numb_chunk];
                                }
                            }
                        }
                    }
                }
            }
            logger(1, 0, null);
        } catch (Exception e3) {
            logger(1, 2, e3);
        }
        Builder.db.close();
        return data;
    }

    /**
     * Delegates to MapVersionHelper with the Context and map_path, and prints the result.
     * check_chunks compares the value with its two thresholds.
     */
    public long getWorldVersion() {
        long version = new MapVersionHelper().getWorldVersion(this.myContext, this.map_path);
        System.out.println("Map version is: " + version);
        return version;
    }
}
