/*
 * Reads a world's level.dat to test its Generator setting, and fills missing chunk data in a
 * LevelDB store with flat layered terrain. gen_lower_chunks drives generation. It writes a
 * caller-supplied record under the 0x76 key if none is there, then creates each missing sub-chunk
 * under the 0x2f key. A sub-chunk is either a palette chunk from createPalettedChunk, serialized
 * by PalettedFormatHelper, or a raw array from gen_new_chunk. All the generators layer blocks by
 * absolute height. Heights 0 and 1 are the bottom layer, a fill runs up to three below height,
 * then three layers, the surface at height, and empty space above.
 */
package com.rallevik.builderformcpe.builder.helpers;

import com.rallevik.builderformcpe.builder.classes.KeyCompile;
import com.rallevik.builderformcpe.builder.classes.PaletteEntry;
import com.rallevik.builderformcpe.builder.classes.PalettedChunkData;
import com.litl.leveldb.DB;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.Tag;
import com.flowpowered.nbt.stream.NBTInputStream;

public class WorldUtils {

    private static final byte BLOCK_DATA = 0x30;
    private static final byte NEW_BLOCK_DATA = 0x2f;

    /**
     * The path must contain "/db": everything from its first occurrence is cut and /level.dat
     * appended, so ".../world/db" reads ".../world/level.dat". Without it, indexOf gives -1 and
     * substring throws before the try.
     */
    public boolean checkWorld(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        int index = path.indexOf("/db");
        /* Remove the /db part of the end */
        String name = path.substring(0, index);
        stringBuilder.append(name).append("/level.dat");

        /* The /db is now -> level.dat */
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(stringBuilder.toString()))) {
            /* Skip the 8 byte header before the NBT data */
            in.skip(8);
            /* Little endian -> not big endian */
            NBTInputStream nbtIn = new NBTInputStream(in, false, java.nio.ByteOrder.LITTLE_ENDIAN);
            // The cast assumes the root tag is a compound; any read or cast failure is caught
            // below and returns false.
            CompoundTag tag = (CompoundTag) nbtIn.readTag();

            in.close();
            for (Tag child : tag.getValue()) {
                String tagName = child.getName();
                if (tagName.equals("Generator")) {
                    // Only a top-level tag named Generator holding int 2 returns true; a Generator
                    // of another tag type throws ClassCastException, which is caught and returns
                    // false.
                    if (((IntTag) child).getValue() == 2) {
                        return (true);
                    }
                }
            }

            return (false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return (false);
    }

    /**
     * Builds one 16-block-high layer of the flat terrain, starting from an all-air chunk.
     */
    public PalettedChunkData createPalettedChunk(int chunkLayer, int height)
    {

        PalettedChunkData chunkData = new PalettedChunkData(true);
        PalettedFormatHelper formatHelper = new PalettedFormatHelper();
        for(int x = 0 ; x < 16 ; x++)
            for(int z = 0 ; z < 16 ; z++)
                for(int y = 0 ; y < 16 ; y++)
                {
                    // Example with height 64: layer 3, y 12 gives 60, which is below 61, so stone;
                    // layer 3, y 13 gives 61, dirt; layer 4, y 0 gives 64, grass.
                    int world_y = (chunkLayer * 16) + y;
                    PaletteEntry block;
                    if(world_y > 1) {
                        if(world_y < height - 3) block = new PaletteEntry("minecraft:stone", 0);
                        else if (world_y < height) block = new PaletteEntry("minecraft:dirt", 0);
                        else if (world_y == height) block = new PaletteEntry("minecraft:grass", 0);
                        else block = new PaletteEntry("minecraft:air", 0);
                    } else
                        block = new PaletteEntry("minecraft:bedrock", 0);

                    // The chunk the helper returns replaces the local reference, so each later
                    // call works on what it hands back.
                    chunkData = formatHelper.setBlockInChunk(chunkData, block, x, y, z);
                    if(world_y > height)
                        chunkData = formatHelper.setBlockInChunk(chunkData, new PaletteEntry("minecraft:air", 0), x, y, z);
                }
        return chunkData;
    }

    /**
     * Produces an 83200-byte column. It holds ids for 128 heights, then fixed regions, then a tail
     * copied from byteData. Every id above subChunkY, taken as an absolute height, is zeroed.
     */
    public byte[] gen_chunk(int subChunkY, int height, byte[] byteData) {

        byte[] blockId = new byte[83200];
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 0; y < 128; y++) {
                    int id = 1;
                    if (y <= 1)
                        id = 7;
                    else if (y < height - 3)
                        id = 1;
                    else if (y < height)
                        id = 3;
                    else if (y == height)
                        id = 2;
                    else
                        id = 0;

                    // x 1, z 2, y 3 lands at 2048 + 256 + 3 = 2307; ids fill indexes 0..32767.
                    blockId[(x << 11 | z << 7 | y)] = (byte) id;
                    if (y > subChunkY)
                        blockId[(x << 11 | z << 7 | y)] = 0;
                }

        for (int i = 32768; i < 49152; i++) {
            blockId[i] = 0;
        }

        // Bytes 49152..65535 are set to -1, that is 0xFF.
        for (int i = 49152; i < 65536; i++) {
            blockId[i] = -1;
        }

        // byteData is copied index for index from 65536 onward, so it must be at most 83200 bytes
        // long or the copy throws; with shorter data the rest stays zero.
        if (byteData != null) {
            for (int i = 65536; i < byteData.length; i++) {
                blockId[i] = byteData[i];
            }
        } else {
            for (int i = 65536; i < 83200; i++) {
                blockId[i] = 0;
            }
        }
        return blockId;
    }

    /**
     * Existing entries are never overwritten: each key is read first and written only when it is
     * missing.
     */
    public void gen_lower_chunks(DB db, int x, int ySubChunks, int z, byte[] byteData, int height, boolean paletted) {
        try {
            byte[] ch = db.get(KeyCompile.compileKey(x, z, (byte) 0x76));
            if (ch == null) {
                db.put(KeyCompile.compileKey(x, z, (byte) 0x76), byteData);
            }

            // Covers sub-chunk layers 0 to ySubChunks-1; y is narrowed to a byte for the key.
            for (int y = 0; y < ySubChunks; y++) {
                byte[] d = db.get(KeyCompile.compileNewKey(x, z, NEW_BLOCK_DATA, (byte) y));
                if (d == null) {
                    if(paletted)
                        d = new PalettedFormatHelper().writeDataToSubchunk(createPalettedChunk(y, height));
                    else
                        d = gen_new_chunk(y, height);
                    db.put(KeyCompile.compileNewKey(x, z, NEW_BLOCK_DATA, (byte) y), d);
                    System.out.println("Generated chunk X: " + x + " Y: " + y + " Z: " + z);
                }
            }
        } catch (Exception ex) {
            // Any exception ends the whole pass, so later layers stay ungenerated, and only a
            // fixed message is printed.
            System.out.println("error in gen_lower_chunk");
        }
    }

    /**
     * Builds a 10241-byte sub-chunk. Byte 0 stays 0 and ids fill bytes 1..4096, followed by three
     * 2048-byte regions.
     */
    public byte[] gen_new_chunk(int subChunkY, int height)
    {
        byte[] blockId = new byte[10241];

        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 0; y < 16; y++)
                {
                    int id;
                    // x-major, then z, then y, shifted by one: (0,0,0) goes to 1 and (15,15,15) to
                    // 3840 + 240 + 15 + 1 = 4096.
                    int index = (z * 16) + (x * 256) + (y) + 1;
                    int world_y = (subChunkY * 16) + y;
                    if (world_y <= 1)
                    {
                        id = 7;
                    } else if (world_y < height - 3)
                    {
                        id = 1;
                    } else if (world_y < height)
                    {
                        id = 3;
                    } else if (world_y == height)
                    {
                        id = 2;
                    } else
                    {
                        id = 0;
                    }
                    blockId[index] = (byte) id;
                    if (world_y > height)
                    {
                        blockId[index] = 0;
                    }
                }

        // Bytes 4097..6144 and 8193..10240 are zero, and 6145..8192 are -1.
        for (int i = 4097; i < 6145; i++)
        {
            blockId[i] = 0;
        }

        for (int i = 6145; i < 8193; i++)
        {
            blockId[i] = -1;
        }

        for (int i = 8193; i < 10241; i++)
        {
            blockId[i] = 0;
        }

        return blockId;
    }
}
