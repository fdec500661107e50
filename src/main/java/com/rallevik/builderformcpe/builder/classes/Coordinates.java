package com.rallevik.builderformcpe.builder.classes;

/**
 * A block or chunk position; the fields are read and written directly. y stays 0 unless set.
 */
public class Coordinates {
    public int x;
    public int y;
    public int z;

    public Coordinates() {
    }

    public Coordinates(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
