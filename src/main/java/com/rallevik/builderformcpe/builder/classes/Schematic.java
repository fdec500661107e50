/*
 * Carries schematic dimensions with parallel block id and data byte arrays.
 */
package com.rallevik.builderformcpe.builder.classes;

public class Schematic {
    public short width;
    public short height;
    public short length;
    public byte[] blocksId;
    public byte[] blocksData;

    public Schematic() {
        byte[] air = {0};
        width = 0;
        height = 0;
        length = 0;
        // Both arrays refer to the same one-element array, so a write through one shows in the
        // other.
        blocksId = air;
        blocksData = air;
    }

    public Schematic(short w, short h, short l, byte[] id, byte[] data) {
        this.width = w;
        this.height = h;
        this.length = l;
        this.blocksId = id;
        this.blocksData = data;
    }

}
