/*
 * Seven facing values with NONE first, giving it ordinal zero.
 */
package com.rallevik.builderformcpe.builder.classes;

public enum EnumFacing {
    NONE, DOWN, UP, NORTH, SOUTH, WEST, EAST
}
