/*
 * A palette slot pairing a string block id with an integer data value.
 */
package com.rallevik.builderformcpe.builder.classes;

public class PaletteEntry
{
    public String id;
    public int data;

    public PaletteEntry()
    {
    }

    public PaletteEntry(String _id, int _data)
    {
        this.id = _id;
        this.data = _data;
    }


}
