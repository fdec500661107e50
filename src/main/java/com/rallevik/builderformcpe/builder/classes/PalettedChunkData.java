/*
 * Holds 4096 palette indexes for a 16-block cube; each lookup maps a block's index through the
 * palette list.
 */
package com.rallevik.builderformcpe.builder.classes;

import java.util.ArrayList;

public class PalettedChunkData
{
    public int[] blockIndexes = new int[16 * 16 * 16];
    public ArrayList<PaletteEntry> palette = new ArrayList<>();

    public PalettedChunkData()
    {
    }

    /**
     * Every index is 0 and slot 0 is air, so the whole cube reads as air; the no-argument
     * constructor leaves the palette empty, and lookups then throw.
     */
    public PalettedChunkData(boolean create)
    {
        for (int i = 0; i < (16 * 16 * 16); i++)
            blockIndexes[i] = 0;
        palette.add(new PaletteEntry("minecraft:air", 0));
    }

    public PaletteEntry getBlock(int index)
    {
        return palette.get(blockIndexes[index]);
    }

    public String getId(int index)
    {
        return palette.get(blockIndexes[index]).id;
    }
}
