/*
 * Three final ints are set once in the constructor and only read through getters. There are no
 * setters, so changing a value means creating a new Vec3i.
 */
package com.rallevik.builderformcpe.builder.classes;

/**
 * An immutable integer triple; the empty constructor gives 0, 0, 0.
 */
public class Vec3i {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i() {
        this(0, 0, 0);
    }

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
