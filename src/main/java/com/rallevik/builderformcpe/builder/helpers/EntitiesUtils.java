/*
 * Edits a chunk's block-entity value in the LevelDB world. checkTileEntities filters out the
 * compounds inside a box before a build overwrites it, and writeTileEntitity appends one compound.
 * Both read the whole value, rebuild it in memory and put it back under the same key. The create
 * methods build the compounds that writeTileEntitity stores.
 */
package com.rallevik.builderformcpe.builder.helpers;

import com.flowpowered.nbt.ByteTag;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.ListTag;
import com.flowpowered.nbt.StringTag;
import com.flowpowered.nbt.stream.NBTInputStream;
import com.flowpowered.nbt.stream.NBTOutputStream;
import com.litl.leveldb.DB;
import com.rallevik.builderformcpe.builder.classes.Coordinates;
import com.rallevik.builderformcpe.builder.classes.KeyCompile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Block entities of a chunk live under its tag 49 key as little-endian NBT compounds, one after
 * another. The create methods give the game's compound for each kind at a world position.
 */
public class EntitiesUtils {

    /**
     * This tag byte is passed to KeyCompile.compileKey together with the chunk coordinates to form
     * the key.
     */
    private static final byte TILE_DATA = 49;

    /**
     * Drops the chunk's block entities inside the box [min, max) that is about to be overwritten.
     */
    public void checkTileEntities(DB db, int chunkX, int chunkZ, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) throws IOException {
        byte[] key = KeyCompile.compileKey(chunkX, chunkZ, TILE_DATA);
        byte[] old = db.get(key);
        // A chunk with no block entities has nothing to drop, so nothing is written back.
        if (old == null) {
            return;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(old);
        NBTInputStream nbt = new NBTInputStream(in, false, ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        NBTOutputStream out = new NBTOutputStream(kept, false, ByteOrder.LITTLE_ENDIAN);
        // A ByteArrayInputStream reports exactly the bytes left, so the loop reads compounds until
        // the value ends. Each compound needs int tags x, y and z, or the cast or unboxing fails.
        while (in.available() > 0) {
            CompoundTag tag = (CompoundTag) nbt.readTag();
            int x = ((IntTag) tag.getValue().get("x")).getValue();
            int y = ((IntTag) tag.getValue().get("y")).getValue();
            int z = ((IntTag) tag.getValue().get("z")).getValue();
            // The box is half-open. With minX 0 and maxX 16, x = -1 and x = 16 are kept, while 0
            // through 15 are dropped when y and z are also inside.
            if (x < minX || x >= maxX || y < minY || y >= maxY || z < minZ || z >= maxZ) {
                out.writeTag(tag);
            }
        }
        out.flush();
        // The value is written back even if nothing was dropped. If every compound was dropped, an
        // empty array is stored.
        db.put(key, kept.toByteArray());
    }

    /**
     * Appends the tag to the block entities of chunk (coords.x + schemX, coords.z + schemZ).
     */
    public void writeTileEntitity(DB db, CompoundTag tag, int schemX, int schemZ, Coordinates coords) throws IOException {
        // The target chunk is the base chunk in coords shifted by the schematic's chunk offset.
        byte[] key = KeyCompile.compileKey(coords.x + schemX, coords.z + schemZ, TILE_DATA);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] old = db.get(key);
        // Existing compounds are kept and the new one goes at the end. Nothing checks for an entry
        // at the same position, so writing the same block twice stores two compounds.
        if (old != null) {
            all.write(old);
        }
        NBTOutputStream out = new NBTOutputStream(all, false, ByteOrder.LITTLE_ENDIAN);
        out.writeTag(tag);
        out.flush();
        db.put(key, all.toByteArray());
    }

    public CompoundTag createFlowerPlot(int x, int y, int z) {
        // Every root compound is given the empty name. Pots, note blocks, tables, comparators and
        // detectors get no Items list, unlike the containers.
        return new CompoundTag("", entity("FlowerPot", x, y, z));
    }

    public CompoundTag createEmptyChest(int x, int y, int z) {
        return container("Chest", x, y, z);
    }

    public CompoundTag createEmptyHopper(int x, int y, int z) {
        return container("Hopper", x, y, z);
    }

    public CompoundTag createEmptyDropper(int x, int y, int z) {
        return container("Dropper", x, y, z);
    }

    public CompoundTag createEmptyDispenser(int x, int y, int z) {
        return container("Dispenser", x, y, z);
    }

    public CompoundTag createMusic(int x, int y, int z) {
        return new CompoundTag("", entity("Music", x, y, z));
    }

    public CompoundTag createEmptyFurnace(int x, int y, int z) {
        return container("Furnace", x, y, z);
    }

    public CompoundTag createEmptyETable(int x, int y, int z) {
        return new CompoundTag("", entity("EnchantTable", x, y, z));
    }

    public CompoundTag createEmptyBStand(int x, int y, int z) {
        return container("BrewingStand", x, y, z);
    }

    public CompoundTag createComparator(int x, int y, int z) {
        return new CompoundTag("", entity("Comparator", x, y, z));
    }

    public CompoundTag createDaylightDetector(int x, int y, int z) {
        return new CompoundTag("", entity("DaylightDetector", x, y, z));
    }

    /**
     * blockId 29 is the sticky piston, 33 the plain one; both worlds' formats take the same arm.
     */
    public CompoundTag createPiston(int x, int y, int z, int blockId, boolean newversion) {
        CompoundMap map = entity("PistonArm", x, y, z);
        // Sticky is true only for block id 29; any other id gives a plain piston arm.
        map.put(new ByteTag("Sticky", blockId == 29));
        return new CompoundTag("", map);
    }

    private CompoundTag container(String id, int x, int y, int z) {
        CompoundMap map = entity(id, x, y, z);
        // Each container starts with an empty Items list typed for compounds.
        map.put(new ListTag<>("Items", CompoundTag.class, new ArrayList<CompoundTag>()));
        return new CompoundTag("", map);
    }

    /**
     * Every compound built here carries id, the three int coordinates and isMovable set to true.
     */
    private CompoundMap entity(String id, int x, int y, int z) {
        CompoundMap map = new CompoundMap();
        map.put(new StringTag("id", id));
        map.put(new IntTag("x", x));
        map.put(new IntTag("y", y));
        map.put(new IntTag("z", z));
        map.put(new ByteTag("isMovable", true));
        return map;
    }
}
