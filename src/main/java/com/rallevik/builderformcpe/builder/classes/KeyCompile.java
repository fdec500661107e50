/*
 * Packs chunk coordinates into byte keys: x and z as little-endian four-byte ints, then a tag
 * byte, and in the ten-byte form a trailing y byte.
 */
package com.rallevik.builderformcpe.builder.classes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KeyCompile
{

    private static final int KEY_SIZE = 9;
    private static final int NEW_KEY_SIZE = 10;

    public static byte[] compileKey(int x, int z, byte tag)
    {
        return ByteBuffer.allocate(KEY_SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(x).putInt(z).put(tag).array();
    }

    public static byte[] compileNewKey(int x, int z, byte tag, byte y)
    {
        return ByteBuffer.allocate(NEW_KEY_SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(x).putInt(z).put(tag).put(y).array();
    }
}
