package com.rallevik.builderformcpe.builder.classes;

/**
 * A position in floats, as the game stores a player's Pos; the getBlock methods give the block
 * holding it, so -0.5 is block -1.
 */
public class Vector3f {
    private final float x;
    private final float y;
    private final float z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }
}
