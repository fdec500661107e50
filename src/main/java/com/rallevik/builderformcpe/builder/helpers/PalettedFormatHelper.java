package com.rallevik.builderformcpe.builder.helpers;

import android.content.Context;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.ShortTag;
import com.flowpowered.nbt.StringTag;
import com.flowpowered.nbt.Tag;
import com.flowpowered.nbt.stream.NBTInputStream;
import com.flowpowered.nbt.stream.NBTOutputStream;
import com.rallevik.builderformcpe.builder.classes.PaletteEntry;
import com.rallevik.builderformcpe.builder.classes.PalettedChunkData;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the game's paletted sub-chunks (key tag 47 from 1.2.13 on): a version byte
 * (8: then a storage count; 1: one storage), and per storage a (bitsPerBlock << 1) byte, the
 * block indexes packed into little-endian ints from the low bits, the palette size as a
 * little-endian int and the palette as little-endian NBT compounds {name, val}. Blocks are
 * indexed x*256 + z*16 + y. The legacy id to name table (assets/block_names.json) is loaded
 * through context when a method needs it, so the no-argument form works for everything else.
 */
public class PalettedFormatHelper {

    private static final String NAMES_ASSET = "block_names.json";
    private static final int[] BITS = {1, 2, 3, 4, 5, 6, 8, 16};

    public Context context;
    private String[] names;

    public PalettedFormatHelper() {
    }

    /**
     * The flag is the caller's; names are always the game's legacy ones.
     */
    public PalettedFormatHelper(Context context, boolean legacyNames) {
        this.context = context;
    }

    /**
     * Decodes a tag-47 value. Versions 1, 8 and 9 are paletted (only the first storage, the
     * blocks, is kept); version 0 is the flat 10241-byte layout, named through the table.
     */
    public PalettedChunkData getDataFromSubChunk(byte[] raw) {
        PalettedChunkData chunkData = new PalettedChunkData();
        ByteBuffer buf = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        int version = buf.get();
        if (version == 0) {
            for (int i = 0; i < 4096; i++) {
                int data = (raw[4097 + i / 2] >> ((i % 2) * 4)) & 15;
                chunkData = setBlockInChunk(chunkData, new PaletteEntry(getNames()[raw[1 + i] & 255], data), i / 256, i % 16, (i / 16) % 16);
            }
            return chunkData;
        }
        if (version == 8 || version == 9) {
            buf.get();
            if (version == 9) {
                buf.get();
            }
        } else if (version != 1) {
            throw new IllegalArgumentException("unknown sub-chunk version " + version);
        }
        int bits = (buf.get() & 255) >> 1;
        int perWord = 32 / bits;
        int mask = (1 << bits) - 1;
        int[] words = new int[(4096 + perWord - 1) / perWord];
        for (int w = 0; w < words.length; w++) {
            words[w] = buf.getInt();
        }
        for (int i = 0; i < 4096; i++) {
            chunkData.blockIndexes[i] = (words[i / perWord] >>> ((i % perWord) * bits)) & mask;
        }
        int size = buf.getInt();
        try {
            NBTInputStream nbt = new NBTInputStream(new ByteArrayInputStream(raw, buf.position(), raw.length - buf.position()), false, ByteOrder.LITTLE_ENDIAN);
            for (int p = 0; p < size; p++) {
                CompoundMap entry = ((CompoundTag) nbt.readTag()).getValue();
                Tag<?> val = entry.get("val");
                chunkData.palette.add(new PaletteEntry((String) entry.get("name").getValue(), val == null ? 0 : ((Number) val.getValue()).intValue()));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("bad sub-chunk palette", e);
        }
        return chunkData;
    }

    /**
     * Encodes version 8 with one storage, using the fewest bits per block the palette allows.
     */
    public byte[] writeDataToSubchunk(PalettedChunkData chunkData) {
        int bits = 16;
        for (int b : BITS) {
            if ((1 << b) >= chunkData.palette.size()) {
                bits = b;
                break;
            }
        }
        int perWord = 32 / bits;
        ByteBuffer words = ByteBuffer.allocate((4096 + perWord - 1) / perWord * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4096; i++) {
            int at = i / perWord * 4;
            words.putInt(at, words.getInt(at) | (chunkData.blockIndexes[i] << ((i % perWord) * bits)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(8);
        out.write(1);
        out.write(bits << 1);
        out.write(words.array(), 0, words.capacity());
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(chunkData.palette.size()).array(), 0, 4);
        try {
            NBTOutputStream nbt = new NBTOutputStream(out, false, ByteOrder.LITTLE_ENDIAN);
            for (PaletteEntry entry : chunkData.palette) {
                CompoundMap map = new CompoundMap();
                map.put(new StringTag("name", entry.id));
                map.put(new ShortTag("val", (short) entry.data));
                nbt.writeTag(new CompoundTag("", map));
            }
            nbt.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Points the block at x, y, z to the palette entry with the same id and data, adding one
     * when there is none. Returns the same chunk.
     */
    public PalettedChunkData setBlockInChunk(PalettedChunkData chunkData, PaletteEntry entry, int x, int y, int z) {
        chunkData.blockIndexes[x * 256 + z * 16 + y] = indexOf(chunkData, entry.id, entry.data);
        return chunkData;
    }

    public PaletteEntry getBlockInChunk(PalettedChunkData chunkData, int x, int y, int z) {
        return chunkData.palette.get(chunkData.blockIndexes[x * 256 + z * 16 + y]);
    }

    /**
     * Keeps only the palette entries some block points to, in their order, and renumbers the
     * blocks.
     */
    public PalettedChunkData removeUnusedBlocks(PalettedChunkData chunkData) {
        PalettedChunkData cleaned = new PalettedChunkData();
        int[] remap = new int[chunkData.palette.size()];
        java.util.Arrays.fill(remap, -1);
        for (int i : chunkData.blockIndexes) {
            remap[i] = 0;
        }
        for (int p = 0; p < remap.length; p++) {
            if (remap[p] == 0) {
                remap[p] = cleaned.palette.size();
                cleaned.palette.add(chunkData.palette.get(p));
            }
        }
        for (int i = 0; i < chunkData.blockIndexes.length; i++) {
            cleaned.blockIndexes[i] = remap[chunkData.blockIndexes[i]];
        }
        return cleaned;
    }

    /**
     * One palette index per schematic cell, in the schematic's own order, after the Java edition
     * ids are turned into the game's (BuilderIdConversionHelper) and named from the table. A cell
     * that becomes air loses its data.
     */
    public PalettedChunkData schematicToPalette(byte[] blocksId, byte[] blocksData) {
        BuilderIdConversionHelper conversion = new BuilderIdConversionHelper();
        PalettedChunkData palette = new PalettedChunkData();
        palette.blockIndexes = new int[blocksId.length];
        for (int i = 0; i < blocksId.length; i++) {
            byte id = conversion.convertBlockId(blocksId[i]);
            palette.blockIndexes[i] = indexOf(palette, getNames()[id & 255], id == 0 ? 0 : blocksData[i]);
        }
        return palette;
    }

    /**
     * The legacy id of a block name, as a signed byte; 0 for a name the table lacks.
     */
    public byte stringIdToByteId(String name) {
        String[] table = getNames();
        for (int id = 0; id < table.length; id++) {
            if (table[id].equals(name)) {
                return (byte) id;
            }
        }
        return 0;
    }

    private int indexOf(PalettedChunkData chunkData, String id, int data) {
        for (int p = 0; p < chunkData.palette.size(); p++) {
            PaletteEntry entry = chunkData.palette.get(p);
            if (entry.id.equals(id) && entry.data == data) {
                return p;
            }
        }
        chunkData.palette.add(new PaletteEntry(id, data));
        return chunkData.palette.size() - 1;
    }

    private String[] getNames() {
        if (names == null) {
            try (InputStream in = context.getAssets().open(NAMES_ASSET)) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    text.write(chunk, 0, n);
                }
                JSONArray array = new JSONArray(new String(text.toByteArray(), StandardCharsets.UTF_8));
                String[] table = new String[array.length()];
                for (int id = 0; id < table.length; id++) {
                    table[id] = array.getString(id);
                }
                names = table;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + NAMES_ASSET, e);
            }
        }
        return names;
    }
}
