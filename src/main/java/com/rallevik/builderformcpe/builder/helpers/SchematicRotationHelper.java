/*
 * Turns a schematic's block grid a quarter turn in one plane, picked by an EnumFacing, then
 * rewrites the data byte of listed block IDs to match the turn. rotateSchematic drives the work.
 * rotateDimensions gives the new box size, and rotatePos maps each old flat index to its new one,
 * so id and data bytes are copied into fresh buffers. The schematic's dimensions and arrays are
 * then replaced with those results. A second pass over the rotated arrays remaps data values
 * through lookup tables: one set for DOWN, and one set shared by every other facing. The helper
 * keeps no state of its own, changes the Schematic it is given in place and returns it, and NONE
 * leaves it as it was.
 */
package com.rallevik.builderformcpe.builder.helpers;

import com.rallevik.builderformcpe.builder.classes.EnumFacing;
import com.rallevik.builderformcpe.builder.classes.Schematic;
import com.rallevik.builderformcpe.builder.classes.Vec3i;

/**
 * Has no fields. Each method works only from its arguments and the Schematic it is handed, so one
 * instance can serve any number of calls in any order.
 */
public class SchematicRotationHelper {
    /**
     * Computes the box size after the turn. Each pair of opposite facings swaps the two axes lying
     * in the turning plane and keeps the third, so the product X * Y * Z equals the original
     * volume and the rotated buffers hold exactly as many entries as the source.
     */
    private Vec3i rotateDimensions(EnumFacing facing, int width, int height, int length) {
        Vec3i size = new Vec3i();
        // A switch on an enum reference throws NullPointerException when facing is null, so a null
        // facing fails here before any buffer is built.
        switch (facing) {
            case DOWN:
            case UP:
                // The turn is in the horizontal plane: width and length trade places and height
                // stays. A 4 wide, 2 high, 3 long box becomes 3 x 2 x 4.
                size = new Vec3i(length, height, width);
                break;
            case NORTH:
            case SOUTH:
                // The turn is in the X-Y plane: width and height trade places and length stays. A
                // 4 x 2 x 3 box becomes 2 x 4 x 3.
                size = new Vec3i(height, width, length);
                break;
            case WEST:
            case EAST:
                // The turn is in the Y-Z plane: height and length trade places and width stays. A
                // 4 x 2 x 3 box becomes 4 x 3 x 2.
                size = new Vec3i(width, length, height);
                break;
        }
        // A facing outside the six cases leaves size as the Vec3i from its no-argument
        // constructor. rotateSchematic only calls this after ruling out NONE.
        return size;
    }

    // Blocks are stored at index x + (z + y * length) * width
    private int rotatePos(int index, EnumFacing facing, Vec3i size, int width, int length) {
        // Splits the flat index back into coordinates, the inverse of the stored layout. With
        // width 4 and length 3, index 17 gives x = 17 % 4 = 1. The next two lines recover y = 1
        // and z = 1, and 1 + (1 + 1 * 3) * 4 = 17 confirms the split. Both width and length must
        // be non-zero, or the divisions throw ArithmeticException.
        int x = index % width;
        // One horizontal layer holds length * width entries, 12 in the example, so integer
        // division by it counts whole layers: 17 / 12 = 1.
        int y = index / (length * width);
        // Subtracting x leaves a multiple of width, so the division is exact. It gives the row
        // count from the start of the array, (17 - 1) / 4 = 4, and removing the length * y rows of
        // the earlier layers, 3 * 1, leaves z = 1.
        int z = ((index - x) / width) - (length * y);
        // Holds one coordinate while the pair is rewritten. Each case overwrites one of the two
        // axes before reading it again.
        int previous = 0;
        switch (facing) {
            case DOWN:
                // Maps (x, z) to (z, sizeZ - 1 - x), a quarter turn in the horizontal plane. With
                // the 4 x 2 x 3 example, size is (3, 2, 4) and (1, 1, 1) becomes x = 1, z = 4 - 1
                // - 1 = 2. Since sizeZ equals the old width, the new z stays within 0 to width -
                // 1.
                previous = x;
                x = z;
                z = size.getZ() - 1 - previous;
                break;
            case UP:
                // Maps (x, z) to (sizeX - 1 - z, x), the opposite turn to DOWN. Running DOWN and
                // then UP on the result, with the rotated dimensions, returns every block to its
                // starting index. With size (3, 2, 4), the point (1, 1, 1) becomes x = 3 - 1 - 1 =
                // 1, z = 1.
                previous = x;
                x = size.getX() - 1 - z;
                z = previous;
                break;
            case NORTH:
                // Maps (x, y) to (sizeX - 1 - y, x) in the X-Y plane. With the 4 x 2 x 3 example,
                // size is (2, 4, 3) and index 2, the point (2, 0, 0), becomes x = 2 - 1 - 0 = 1, y
                // = 2, which is new index 1 + 0 + 2 * 6 = 13.
                previous = y;
                y = x;
                x = size.getX() - 1 - previous;
                break;
            case SOUTH:
                // Maps (x, y) to (y, sizeY - 1 - x), the opposite turn to NORTH. With size (2, 4,
                // 3), the point (2, 0, 0) becomes x = 0, y = 4 - 1 - 2 = 1, which is new index 6.
                previous = x;
                x = y;
                y = size.getY() - 1 - previous;
                break;
            case WEST:
                // Maps (y, z) to (sizeY - 1 - z, y) in the Y-Z plane. With the 4 x 2 x 3 example,
                // size is (4, 3, 2) and index 4, the point (0, 0, 1), becomes y = 3 - 1 - 1 = 1, z
                // = 0, which is new index 0 + 0 + 1 * 8 = 8.
                previous = y;
                y = size.getY() - 1 - z;
                z = previous;
                break;
            case EAST:
                // Maps (y, z) to (z, sizeZ - 1 - y), the opposite turn to WEST. With size (4, 3,
                // 2), the point (0, 0, 1) becomes y = 1, z = 2 - 1 - 0 = 1, which is new index 0 +
                // 4 + 8 = 12.
                previous = y;
                y = z;
                z = size.getZ() - 1 - previous;
                break;
            default:
                // Any other facing sends every index to slot 0. rotateSchematic excludes NONE
                // before calling, so this path is not taken from there.
                return 0;
        }
        // Rebuilds a flat index with the same layout as the source but with the rotated sizes, x +
        // (z + y * sizeZ) * sizeX. In the DOWN example, (1, 1, 2) with size (3, 2, 4) gives 1 + 2
        // * 3 + 1 * 12 = 19.
        return (x + (z * size.getX()) + (y * size.getX() * size.getZ()));
    }

    /**
     * Works on the schematic in place. For facings other than NONE it rotates positions first and
     * remaps data afterwards. The remap loop reads the already rotated arrays, but each table
     * depends only on id and data, not on position, so the result is the same either way.
     */
    public Schematic rotateSchematic(EnumFacing facing, int width, int height, int length, Schematic schematic) {
        // NONE skips both the move and the remap, and the schematic is returned untouched.
        if (facing != EnumFacing.NONE) {
            // The new size comes from the width, height and length arguments, while rotatePos
            // below splits indices with the schematic's own width and length. The two must
            // describe the same box for every computed index to fall inside the buffers.
            Vec3i size = rotateDimensions(facing, width, height, length);
            // Each buffer holds X * Y * Z entries, 24 for a 3 x 2 x 4 result, and each source
            // block in the box lands on its own slot.
            byte[] idBuffer = new byte[size.getX() * size.getY() * size.getZ()];
            byte[] dataBuffer = new byte[size.getX() * size.getY() * size.getZ()];
            // Visits every source entry once. blocksData must be at least as long as blocksId, and
            // blocksId must hold exactly width * height * length entries. Otherwise the reads here
            // or the writes to the buffers throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < schematic.blocksId.length; i++) {
                // rotatePos is called with the same arguments for the id and the data byte, so
                // both land on the same new index and each block keeps its own data value.
                idBuffer[rotatePos(i, facing, size, schematic.width, schematic.length)] = schematic.blocksId[i];
                dataBuffer[rotatePos(i, facing, size, schematic.width, schematic.length)] = schematic.blocksData[i];
            }
            // shortValue keeps only the low 16 bits, so a rotated dimension above 32767 would be
            // stored as a negative short; 40000, for example, becomes -25536.
            schematic.width = Integer.valueOf(size.getX()).shortValue();
            schematic.height = Integer.valueOf(size.getY()).shortValue();
            schematic.length = Integer.valueOf(size.getZ()).shortValue();
            schematic.blocksId = new byte[size.getX() * size.getY() * size.getZ()];
            schematic.blocksData = new byte[size.getX() * size.getY() * size.getZ()];
            // From here on the schematic refers to the filled rotated buffers, and its old id and
            // data arrays are no longer held by it.
            schematic.blocksId = idBuffer;
            schematic.blocksData = dataBuffer;

            // Remap the orientation data of directional blocks to follow the rotation
            if (facing == EnumFacing.DOWN) {
                // Each entry is handled once, and each switch assigns at most one new value before
                // break. A value therefore moves one step along its table: group data 2 becomes 4
                // and is not then carried on to 3 by the case for 4.
                for (int i = 0; i < schematic.blocksId.length; i++) {
                    // The single | evaluates every comparison but yields the same result as ||.
                    // blocksId holds signed bytes, so the negative literals here match ids whose
                    // unsigned value is above 127. Each id appears in only one group below, so at
                    // most one table applies to a block.
                    if (schematic.blocksId[i] == 23
                            | schematic.blocksId[i] == 29
                            | schematic.blocksId[i] == 33
                            | schematic.blocksId[i] == 34
                            | schematic.blocksId[i] == -98
                    ) {
                        // Runs 2 through 5 round the cycle 2 -> 4 -> 3 -> 5 -> 2, and repeats it
                        // on 10 through 13 shifted by 8. For example 11 is 3 + 8, so it goes to 5
                        // + 8 = 13. Values 0, 1, 6 to 9 and 14 upward are left alone.
                        switch (schematic.blocksData[i]) {
                            case 2:
                                schematic.blocksData[i] = 4;
                                break;
                            case 3:
                                schematic.blocksData[i] = 5;
                                break;
                            case 4:
                                schematic.blocksData[i] = 3;
                                break;
                            case 5:
                                schematic.blocksData[i] = 2;
                                break;
                            case 10:
                                schematic.blocksData[i] = 12;
                                break;
                            case 11:
                                schematic.blocksData[i] = 13;
                                break;
                            case 12:
                                schematic.blocksData[i] = 11;
                                break;
                            case 13:
                                schematic.blocksData[i] = 10;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 26) {
                        // Steps 0 to 3 down by one with 0 wrapping to 3, and does the same within
                        // 8 to 11, so 8 becomes 11. Values 4 to 7 and 12 to 15 keep their data.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 3;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                            case 8:
                                schematic.blocksData[i] = 11;
                                break;
                            case 9:
                                schematic.blocksData[i] = 8;
                                break;
                            case 10:
                                schematic.blocksData[i] = 9;
                                break;
                            case 11:
                                schematic.blocksData[i] = 10;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 27
                            | schematic.blocksId[i] == 28
                            | schematic.blocksId[i] == -99
                    ) {
                        // Swaps 0 with 1 and 8 with 9. These swaps undo themselves, which is why
                        // the else branch uses the same pairs. It turns 2 to 5 and 10 to 13 round
                        // the same cycle as the first group. 6, 7, 14 and 15 stay as they are.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 4;
                                break;
                            case 3:
                                schematic.blocksData[i] = 5;
                                break;
                            case 4:
                                schematic.blocksData[i] = 3;
                                break;
                            case 5:
                                schematic.blocksData[i] = 2;
                                break;
                            case 8:
                                schematic.blocksData[i] = 9;
                                break;
                            case 9:
                                schematic.blocksData[i] = 8;
                                break;
                            case 10:
                                schematic.blocksData[i] = 12;
                                break;
                            case 11:
                                schematic.blocksData[i] = 13;
                                break;
                            case 12:
                                schematic.blocksData[i] = 11;
                                break;
                            case 13:
                                schematic.blocksData[i] = 10;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 50
                            | schematic.blocksId[i] == 75
                            | schematic.blocksId[i] == 76
                    ) {
                        // Runs 1 through 4 round the cycle 1 -> 4 -> 2 -> 3 -> 1. A value of 0 or
                        // 5 and above keeps its data.
                        switch (schematic.blocksData[i]) {
                            case 1:
                                schematic.blocksData[i] = 4;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 1;
                                break;
                            case 4:
                                schematic.blocksData[i] = 2;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 53
                            | schematic.blocksId[i] == 67
                            | schematic.blocksId[i] == 108
                            | schematic.blocksId[i] == 109
                            | schematic.blocksId[i] == 114
                            | schematic.blocksId[i] == -128
                            | schematic.blocksId[i] == -122
                            | schematic.blocksId[i] == -121
                            | schematic.blocksId[i] == -120
                            | schematic.blocksId[i] == -76
                    ) {
                        // Runs 0 to 3 round 0 -> 3 -> 1 -> 2 -> 0 and keeps bit 2, so 4 to 7
                        // follow the same pattern plus 4. For example 6 is 2 + 4 and becomes 0 + 4
                        // = 4. Values 8 and above are left alone.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 3;
                                break;
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 0;
                                break;
                            case 3:
                                schematic.blocksData[i] = 1;
                                break;
                            case 4:
                                schematic.blocksData[i] = 7;
                                break;
                            case 5:
                                schematic.blocksData[i] = 6;
                                break;
                            case 6:
                                schematic.blocksData[i] = 4;
                                break;
                            case 7:
                                schematic.blocksData[i] = 5;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 54
                            | schematic.blocksId[i] == 65
                            | schematic.blocksId[i] == 61
                            | schematic.blocksId[i] == 62
                            | schematic.blocksId[i] == 125
                    ) {
                        // Uses the same 2 -> 4 -> 3 -> 5 -> 2 cycle as the first group, but has no
                        // entries for 10 to 13, so those values stay unchanged for these ids.
                        switch (schematic.blocksData[i]) {
                            case 2:
                                schematic.blocksData[i] = 4;
                                break;
                            case 3:
                                schematic.blocksData[i] = 5;
                                break;
                            case 4:
                                schematic.blocksData[i] = 3;
                                break;
                            case 5:
                                schematic.blocksData[i] = 2;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 66) {
                        // Swaps 0 with 1, runs 2 to 5 round the first group's cycle, and steps 6
                        // to 9 down by one with 6 wrapping to 9. So 7 becomes 6 and 6 becomes 9.
                        // Values above 9 are untouched.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 4;
                                break;
                            case 3:
                                schematic.blocksData[i] = 5;
                                break;
                            case 4:
                                schematic.blocksData[i] = 3;
                                break;
                            case 5:
                                schematic.blocksData[i] = 2;
                                break;
                            case 6:
                                schematic.blocksData[i] = 9;
                                break;
                            case 7:
                                schematic.blocksData[i] = 6;
                                break;
                            case 8:
                                schematic.blocksData[i] = 7;
                                break;
                            case 9:
                                schematic.blocksData[i] = 8;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 64
                            | schematic.blocksId[i] == 71
                            | schematic.blocksId[i] == -63
                            | schematic.blocksId[i] == -62
                            | schematic.blocksId[i] == -61
                            | schematic.blocksId[i] == -60
                            | schematic.blocksId[i] == -59
                    ) {
                        // Steps the low two bits down by one within 0 to 3 and within 4 to 7,
                        // keeping bit 2, so 4 becomes 7 and 5 becomes 4. Any value of 8 or more is
                        // left as it is.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 3;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                            case 4:
                                schematic.blocksData[i] = 7;
                                break;
                            case 5:
                                schematic.blocksData[i] = 4;
                                break;
                            case 6:
                                schematic.blocksData[i] = 5;
                                break;
                            case 7:
                                schematic.blocksData[i] = 6;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 69
                            | schematic.blocksId[i] == 77
                            | schematic.blocksId[i] == -113
                    ) {
                        // Uses the 1 -> 4 -> 2 -> 3 -> 1 cycle of the 50, 75 and 76 group, and
                        // repeats it on 9 to 12 shifted by 8. For example 10 is 2 + 8 and becomes
                        // 3 + 8 = 11. 0, 5 to 8 and 13 upward keep their data.
                        switch (schematic.blocksData[i]) {
                            case 1:
                                schematic.blocksData[i] = 4;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 1;
                                break;
                            case 4:
                                schematic.blocksData[i] = 2;
                                break;
                            case 9:
                                schematic.blocksData[i] = 12;
                                break;
                            case 10:
                                schematic.blocksData[i] = 11;
                                break;
                            case 11:
                                schematic.blocksData[i] = 9;
                                break;
                            case 12:
                                schematic.blocksData[i] = 10;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 86
                            | schematic.blocksId[i] == 91
                    ) {
                        // Steps 0 to 3 down by one with 0 wrapping to 3. Values of 4 and above
                        // pass through unchanged.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 3;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 93
                            | schematic.blocksId[i] == 94
                    ) {
                        // Covers all sixteen 4-bit values. It keeps the upper two bits and steps
                        // the low two down by one with wrap, the same as (d & 12) | ((d - 1) & 3).
                        // So 13 becomes 12 and 12 becomes 15.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 3;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                            case 4:
                                schematic.blocksData[i] = 7;
                                break;
                            case 5:
                                schematic.blocksData[i] = 4;
                                break;
                            case 6:
                                schematic.blocksData[i] = 5;
                                break;
                            case 7:
                                schematic.blocksData[i] = 6;
                                break;
                            case 8:
                                schematic.blocksData[i] = 11;
                                break;
                            case 9:
                                schematic.blocksData[i] = 8;
                                break;
                            case 10:
                                schematic.blocksData[i] = 9;
                                break;
                            case 11:
                                schematic.blocksData[i] = 10;
                                break;
                            case 12:
                                schematic.blocksData[i] = 15;
                                break;
                            case 13:
                                schematic.blocksData[i] = 12;
                                break;
                            case 14:
                                schematic.blocksData[i] = 13;
                                break;
                            case 15:
                                schematic.blocksData[i] = 14;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 96
                            | schematic.blocksId[i] == -89
                    ) {
                        // Within each block of four it maps the low two bits 0 -> 2, 1 -> 3, 2 ->
                        // 1, 3 -> 0 and keeps the upper two bits. This is the pattern the else
                        // branch uses for the stairs group. For example 9 has low bits 1 and
                        // becomes 8 + 3 = 11.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 2;
                                break;
                            case 1:
                                schematic.blocksData[i] = 3;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 3:
                                schematic.blocksData[i] = 0;
                                break;
                            case 4:
                                schematic.blocksData[i] = 6;
                                break;
                            case 5:
                                schematic.blocksData[i] = 7;
                                break;
                            case 6:
                                schematic.blocksData[i] = 5;
                                break;
                            case 7:
                                schematic.blocksData[i] = 4;
                                break;
                            case 8:
                                schematic.blocksData[i] = 10;
                                break;
                            case 9:
                                schematic.blocksData[i] = 11;
                                break;
                            case 10:
                                schematic.blocksData[i] = 9;
                                break;
                            case 11:
                                schematic.blocksData[i] = 8;
                                break;
                            case 12:
                                schematic.blocksData[i] = 14;
                                break;
                            case 13:
                                schematic.blocksData[i] = 15;
                                break;
                            case 14:
                                schematic.blocksData[i] = 13;
                                break;
                            case 15:
                                schematic.blocksData[i] = 12;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 107
                            | schematic.blocksId[i] == -73
                            | schematic.blocksId[i] == -72
                            | schematic.blocksId[i] == -71
                            | schematic.blocksId[i] == -70
                            | schematic.blocksId[i] == -69
                    ) {
                        // Steps 0 to 3 down by one with wrap. Values from 4 up are left alone.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 3;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 106) {
                        // Only single-bit values are listed. They shift right by one, with 1
                        // wrapping round to 8. A value of 0, or one with two or more bits set such
                        // as 3 or 5, keeps its data.
                        switch (schematic.blocksData[i]) {
                            case 1:
                                schematic.blocksData[i] = 8;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 4:
                                schematic.blocksData[i] = 2;
                                break;
                            case 8:
                                schematic.blocksData[i] = 4;
                                break;
                        }
                    } else if (schematic.blocksId[i] == -125) {
                        // The low two bits step down by one within each block of four, so 8 -> 11
                        // and 12 -> 15, the reverse of the other table.
                        switch (schematic.blocksData[i]) {
                            // Every value from 0 to 15 is listed, so every data byte of this id
                            // moves one step.
                            case 0:
                                schematic.blocksData[i] = 3;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                            case 4:
                                schematic.blocksData[i] = 7;
                                break;
                            case 5:
                                schematic.blocksData[i] = 4;
                                break;
                            case 6:
                                schematic.blocksData[i] = 5;
                                break;
                            case 7:
                                schematic.blocksData[i] = 6;
                                break;
                            case 8:
                                schematic.blocksData[i] = 11;
                                break;
                            case 9:
                                schematic.blocksData[i] = 8;
                                break;
                            case 10:
                                schematic.blocksData[i] = 9;
                                break;
                            case 11:
                                schematic.blocksData[i] = 10;
                                break;
                            case 12:
                                schematic.blocksData[i] = 15;
                                break;
                            case 13:
                                schematic.blocksData[i] = 12;
                                break;
                            case 14:
                                schematic.blocksData[i] = 13;
                                break;
                            case 15:
                                schematic.blocksData[i] = 14;
                                break;
                        }
                    } else if (schematic.blocksId[i] == -111) {
                        // Flips the lowest bit for 0 through 11, pairing 0 with 1, 2 with 3 and so
                        // on up to 10 with 11. The else branch has the identical table, so every
                        // non-NONE facing treats this id the same way. Values 12 to 15 are left
                        // unchanged.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                            case 4:
                                schematic.blocksData[i] = 5;
                                break;
                            case 5:
                                schematic.blocksData[i] = 4;
                                break;
                            case 6:
                                schematic.blocksData[i] = 7;
                                break;
                            case 7:
                                schematic.blocksData[i] = 6;
                                break;
                            case 8:
                                schematic.blocksData[i] = 9;
                                break;
                            case 9:
                                schematic.blocksData[i] = 8;
                                break;
                            case 10:
                                schematic.blocksData[i] = 11;
                                break;
                            case 11:
                                schematic.blocksData[i] = 10;
                                break;
                        }
                    } else if (schematic.blocksId[i] == -106
                            | schematic.blocksId[i] == -107
                    ) {
                        // Same table as for id -125 and the 93, 94 group: the low two bits step
                        // down with wrap across all sixteen values, so 4 becomes 7 and 15 becomes
                        // 14.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 3;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                            case 4:
                                schematic.blocksData[i] = 7;
                                break;
                            case 5:
                                schematic.blocksData[i] = 4;
                                break;
                            case 6:
                                schematic.blocksData[i] = 5;
                                break;
                            case 7:
                                schematic.blocksData[i] = 6;
                                break;
                            case 8:
                                schematic.blocksData[i] = 11;
                                break;
                            case 9:
                                schematic.blocksData[i] = 8;
                                break;
                            case 10:
                                schematic.blocksData[i] = 9;
                                break;
                            case 11:
                                schematic.blocksData[i] = 10;
                                break;
                            case 12:
                                schematic.blocksData[i] = 15;
                                break;
                            case 13:
                                schematic.blocksData[i] = 12;
                                break;
                            case 14:
                                schematic.blocksData[i] = 13;
                                break;
                            case 15:
                                schematic.blocksData[i] = 14;
                                break;
                        }
                    }
                }
            } else {
                // Serves UP, NORTH, SOUTH, WEST and EAST alike. It checks the same id groups in
                // the same order as the DOWN loop, and each table here reverses the matching DOWN
                // table, or repeats it where the table only swaps pairs.
                for (int i = 0; i < schematic.blocksId.length; i++) {
                    // As in the DOWN loop, the negative literals match ids above 127 held in a
                    // signed byte, and each id belongs to only one group.
                    if (schematic.blocksId[i] == 23
                            | schematic.blocksId[i] == 29
                            | schematic.blocksId[i] == 33
                            | schematic.blocksId[i] == 34
                            | schematic.blocksId[i] == -98
                    ) {
                        // Runs 2 through 5 round 2 -> 5 -> 3 -> 4 -> 2, the reverse of the DOWN
                        // cycle; DOWN turns 2 into 4, and this table turns 4 back into 2. 10 to 13
                        // repeat the cycle shifted by 8.
                        switch (schematic.blocksData[i]) {
                            case 2:
                                schematic.blocksData[i] = 5;
                                break;
                            case 3:
                                schematic.blocksData[i] = 4;
                                break;
                            case 4:
                                schematic.blocksData[i] = 2;
                                break;
                            case 5:
                                schematic.blocksData[i] = 3;
                                break;
                            case 10:
                                schematic.blocksData[i] = 13;
                                break;
                            case 11:
                                schematic.blocksData[i] = 12;
                                break;
                            case 12:
                                schematic.blocksData[i] = 10;
                                break;
                            case 13:
                                schematic.blocksData[i] = 11;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 26) {
                        // Steps 0 to 3 up by one with 3 wrapping to 0, and likewise 8 to 11, with
                        // 11 going to 8. This reverses the DOWN table for id 26.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 0;
                                break;
                            case 8:
                                schematic.blocksData[i] = 9;
                                break;
                            case 9:
                                schematic.blocksData[i] = 10;
                                break;
                            case 10:
                                schematic.blocksData[i] = 11;
                                break;
                            case 11:
                                schematic.blocksData[i] = 8;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 27
                            | schematic.blocksId[i] == 28
                            | schematic.blocksId[i] == -99
                    ) {
                        // Keeps the self-reversing swaps of 0 with 1 and 8 with 9. It runs 2 to 5
                        // and 10 to 13 round the reverse cycle, so 10 becomes 13 where DOWN turned
                        // 13 into 10.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 5;
                                break;
                            case 3:
                                schematic.blocksData[i] = 4;
                                break;
                            case 4:
                                schematic.blocksData[i] = 2;
                                break;
                            case 5:
                                schematic.blocksData[i] = 3;
                                break;
                            case 8:
                                schematic.blocksData[i] = 9;
                                break;
                            case 9:
                                schematic.blocksData[i] = 8;
                                break;
                            case 10:
                                schematic.blocksData[i] = 13;
                                break;
                            case 11:
                                schematic.blocksData[i] = 12;
                                break;
                            case 12:
                                schematic.blocksData[i] = 10;
                                break;
                            case 13:
                                schematic.blocksData[i] = 11;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 50
                            | schematic.blocksId[i] == 75
                            | schematic.blocksId[i] == 76
                    ) {
                        // Runs 1 through 4 round 1 -> 3 -> 2 -> 4 -> 1, the reverse of the DOWN
                        // cycle for these ids. 0 and 5 upward are unchanged.
                        switch (schematic.blocksData[i]) {
                            case 1:
                                schematic.blocksData[i] = 3;
                                break;
                            case 2:
                                schematic.blocksData[i] = 4;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                            case 4:
                                schematic.blocksData[i] = 1;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 53
                            | schematic.blocksId[i] == 67
                            | schematic.blocksId[i] == 108
                            | schematic.blocksId[i] == 109
                            | schematic.blocksId[i] == 114
                            | schematic.blocksId[i] == -128
                            | schematic.blocksId[i] == -122
                            | schematic.blocksId[i] == -121
                            | schematic.blocksId[i] == -120
                            | schematic.blocksId[i] == -76
                    ) {
                        // Runs 0 to 3 round 0 -> 2 -> 1 -> 3 -> 0 and keeps bit 2, so 4 to 7
                        // follow the same pattern plus 4. For example 5 becomes 7. This reverses
                        // the DOWN stairs table.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 2;
                                break;
                            case 1:
                                schematic.blocksData[i] = 3;
                                break;
                            case 2:
                                schematic.blocksData[i] = 1;
                                break;
                            case 3:
                                schematic.blocksData[i] = 0;
                                break;
                            case 4:
                                schematic.blocksData[i] = 6;
                                break;
                            case 5:
                                schematic.blocksData[i] = 7;
                                break;
                            case 6:
                                schematic.blocksData[i] = 5;
                                break;
                            case 7:
                                schematic.blocksData[i] = 4;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 54
                            | schematic.blocksId[i] == 65
                            | schematic.blocksId[i] == 61
                            | schematic.blocksId[i] == 62
                            | schematic.blocksId[i] == 125
                    ) {
                        // Uses the reverse cycle 2 -> 5 -> 3 -> 4 -> 2 and has no entries for 10
                        // to 13, matching the DOWN table for these ids.
                        switch (schematic.blocksData[i]) {
                            case 2:
                                schematic.blocksData[i] = 5;
                                break;
                            case 3:
                                schematic.blocksData[i] = 4;
                                break;
                            case 4:
                                schematic.blocksData[i] = 2;
                                break;
                            case 5:
                                schematic.blocksData[i] = 3;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 66) {
                        // Swaps 0 with 1, reverses the 2 to 5 cycle, and steps 6 to 9 up by one
                        // with 9 wrapping to 6. Each piece undoes the DOWN table for id 66.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 5;
                                break;
                            case 3:
                                schematic.blocksData[i] = 4;
                                break;
                            case 4:
                                schematic.blocksData[i] = 2;
                                break;
                            case 5:
                                schematic.blocksData[i] = 3;
                                break;
                            case 6:
                                schematic.blocksData[i] = 7;
                                break;
                            case 7:
                                schematic.blocksData[i] = 8;
                                break;
                            case 8:
                                schematic.blocksData[i] = 9;
                                break;
                            case 9:
                                schematic.blocksData[i] = 6;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 64
                            | schematic.blocksId[i] == 71
                            | schematic.blocksId[i] == -63
                            | schematic.blocksId[i] == -62
                            | schematic.blocksId[i] == -61
                            | schematic.blocksId[i] == -60
                            | schematic.blocksId[i] == -59
                    ) {
                        // Steps the low two bits up by one within 0 to 3 and within 4 to 7, so 3
                        // becomes 0 and 7 becomes 4. Values of 8 and above are left unchanged.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 0;
                                break;
                            case 4:
                                schematic.blocksData[i] = 5;
                                break;
                            case 5:
                                schematic.blocksData[i] = 6;
                                break;
                            case 6:
                                schematic.blocksData[i] = 7;
                                break;
                            case 7:
                                schematic.blocksData[i] = 4;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 69
                            | schematic.blocksId[i] == 77
                            | schematic.blocksId[i] == -113
                    ) {
                        // Runs 1 to 4 round 1 -> 3 -> 2 -> 4 -> 1, and 9 to 12 the same way
                        // shifted by 8, so 12 becomes 9. This reverses the DOWN table for these
                        // ids.
                        switch (schematic.blocksData[i]) {
                            case 1:
                                schematic.blocksData[i] = 3;
                                break;
                            case 2:
                                schematic.blocksData[i] = 4;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                            case 4:
                                schematic.blocksData[i] = 1;
                                break;
                            case 9:
                                schematic.blocksData[i] = 11;
                                break;
                            case 10:
                                schematic.blocksData[i] = 12;
                                break;
                            case 11:
                                schematic.blocksData[i] = 10;
                                break;
                            case 12:
                                schematic.blocksData[i] = 9;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 86
                            | schematic.blocksId[i] == 91
                    ) {
                        // Steps 0 to 3 up by one with 3 wrapping to 0. Values from 4 up pass
                        // through.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 0;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 93
                            | schematic.blocksId[i] == 94
                    ) {
                        // Keeps the upper two bits and steps the low two up with wrap across all
                        // sixteen values, the same as (d & 12) | ((d + 1) & 3). So 15 becomes 12
                        // and 6 becomes 7.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 0;
                                break;
                            case 4:
                                schematic.blocksData[i] = 5;
                                break;
                            case 5:
                                schematic.blocksData[i] = 6;
                                break;
                            case 6:
                                schematic.blocksData[i] = 7;
                                break;
                            case 7:
                                schematic.blocksData[i] = 4;
                                break;
                            case 8:
                                schematic.blocksData[i] = 9;
                                break;
                            case 9:
                                schematic.blocksData[i] = 10;
                                break;
                            case 10:
                                schematic.blocksData[i] = 11;
                                break;
                            case 11:
                                schematic.blocksData[i] = 8;
                                break;
                            case 12:
                                schematic.blocksData[i] = 13;
                                break;
                            case 13:
                                schematic.blocksData[i] = 14;
                                break;
                            case 14:
                                schematic.blocksData[i] = 15;
                                break;
                            case 15:
                                schematic.blocksData[i] = 12;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 96
                            | schematic.blocksId[i] == -89
                    ) {
                        // Within each block of four it maps the low two bits 0 -> 3, 1 -> 2, 2 ->
                        // 0, 3 -> 1, the same pattern as the DOWN stairs table. For example 14 has
                        // low bits 2 and becomes 12 + 0 = 12.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 3;
                                break;
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 0;
                                break;
                            case 3:
                                schematic.blocksData[i] = 1;
                                break;
                            case 4:
                                schematic.blocksData[i] = 7;
                                break;
                            case 5:
                                schematic.blocksData[i] = 6;
                                break;
                            case 6:
                                schematic.blocksData[i] = 4;
                                break;
                            case 7:
                                schematic.blocksData[i] = 5;
                                break;
                            case 8:
                                schematic.blocksData[i] = 11;
                                break;
                            case 9:
                                schematic.blocksData[i] = 10;
                                break;
                            case 10:
                                schematic.blocksData[i] = 8;
                                break;
                            case 11:
                                schematic.blocksData[i] = 9;
                                break;
                            case 12:
                                schematic.blocksData[i] = 15;
                                break;
                            case 13:
                                schematic.blocksData[i] = 14;
                                break;
                            case 14:
                                schematic.blocksData[i] = 12;
                                break;
                            case 15:
                                schematic.blocksData[i] = 13;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 107
                            | schematic.blocksId[i] == -73
                            | schematic.blocksId[i] == -72
                            | schematic.blocksId[i] == -71
                            | schematic.blocksId[i] == -70
                            | schematic.blocksId[i] == -69
                    ) {
                        // Steps 0 to 3 up by one with wrap. Values of 4 and above keep their data.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 0;
                                break;
                        }
                    } else if (schematic.blocksId[i] == 106) {
                        // Single-bit values shift left by one, with 8 wrapping round to 1, which
                        // reverses the DOWN table. Zero and values with several bits set are not
                        // listed and stay as they are.
                        switch (schematic.blocksData[i]) {
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 4;
                                break;
                            case 4:
                                schematic.blocksData[i] = 8;
                                break;
                            case 8:
                                schematic.blocksData[i] = 1;
                                break;
                        }
                    } else if (schematic.blocksId[i] == -125) {
                        // Steps the low two bits up with wrap for every value 0 to 15. It undoes
                        // the DOWN table for this id and matches the table for the 93, 94 group.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 0;
                                break;
                            case 4:
                                schematic.blocksData[i] = 5;
                                break;
                            case 5:
                                schematic.blocksData[i] = 6;
                                break;
                            case 6:
                                schematic.blocksData[i] = 7;
                                break;
                            case 7:
                                schematic.blocksData[i] = 4;
                                break;
                            case 8:
                                schematic.blocksData[i] = 9;
                                break;
                            case 9:
                                schematic.blocksData[i] = 10;
                                break;
                            case 10:
                                schematic.blocksData[i] = 11;
                                break;
                            case 11:
                                schematic.blocksData[i] = 8;
                                break;
                            case 12:
                                schematic.blocksData[i] = 13;
                                break;
                            case 13:
                                schematic.blocksData[i] = 14;
                                break;
                            case 14:
                                schematic.blocksData[i] = 15;
                                break;
                            case 15:
                                schematic.blocksData[i] = 12;
                                break;
                        }
                    } else if (schematic.blocksId[i] == -111) {
                        // Identical to the DOWN table for this id. It flips the lowest bit for 0
                        // through 11, and applying it twice gives back the original value.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 0;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 2;
                                break;
                            case 4:
                                schematic.blocksData[i] = 5;
                                break;
                            case 5:
                                schematic.blocksData[i] = 4;
                                break;
                            case 6:
                                schematic.blocksData[i] = 7;
                                break;
                            case 7:
                                schematic.blocksData[i] = 6;
                                break;
                            case 8:
                                schematic.blocksData[i] = 9;
                                break;
                            case 9:
                                schematic.blocksData[i] = 8;
                                break;
                            case 10:
                                schematic.blocksData[i] = 11;
                                break;
                            case 11:
                                schematic.blocksData[i] = 10;
                                break;
                        }
                    } else if (schematic.blocksId[i] == -106
                            | schematic.blocksId[i] == -107
                    ) {
                        // Steps the low two bits up with wrap across all sixteen values, so 12
                        // becomes 13 and 15 becomes 12, reversing the DOWN table for these ids.
                        switch (schematic.blocksData[i]) {
                            case 0:
                                schematic.blocksData[i] = 1;
                                break;
                            case 1:
                                schematic.blocksData[i] = 2;
                                break;
                            case 2:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 0;
                                break;
                            case 4:
                                schematic.blocksData[i] = 5;
                                break;
                            case 5:
                                schematic.blocksData[i] = 6;
                                break;
                            case 6:
                                schematic.blocksData[i] = 7;
                                break;
                            case 7:
                                schematic.blocksData[i] = 4;
                                break;
                            case 8:
                                schematic.blocksData[i] = 9;
                                break;
                            case 9:
                                schematic.blocksData[i] = 10;
                                break;
                            case 10:
                                schematic.blocksData[i] = 11;
                                break;
                            case 11:
                                schematic.blocksData[i] = 8;
                                break;
                            case 12:
                                schematic.blocksData[i] = 13;
                                break;
                            case 13:
                                schematic.blocksData[i] = 14;
                                break;
                            case 14:
                                schematic.blocksData[i] = 15;
                                break;
                            case 15:
                                schematic.blocksData[i] = 12;
                                break;
                        }
                    }
                }
            }
        }
        // Returns the object that was passed in. Any caller still holding that reference sees the
        // new dimensions and arrays.
        return schematic;
    }
}
