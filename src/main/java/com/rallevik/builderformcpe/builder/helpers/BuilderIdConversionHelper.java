/*
 * Translates block ids and data values from one numbering to another, one byte at a time.
 * convertBlockId first applies a fixed list of one-to-one remaps and returns at once on a match.
 * Otherwise it zeroes ids listed in dis_blocks and any id outside the kept ranges. convertDataId
 * chooses a rule by the id it is given: it keeps, swaps or remaps the data value, and ids it does
 * not name get data 0.
 */
package com.rallevik.builderformcpe.builder.helpers;

public class BuilderIdConversionHelper
{

    /**
     * An input equal to any entry here is turned into 0 before the range check.
     */
    public int[] dis_blocks = {36, 84, 130, -126, 137, -119, 166, -90, -26};


    /**
     * Each remapped id returns early, and several inputs share one output: -64 through -68 all
     * give 85.
     */
    public byte convertBlockId(byte builderID)
    {
        byte outputID;
        if (builderID == -96)
        {
            return 102;
        }
        if (builderID == 126)
        {
            return -98;
        }
        if (builderID == -98)
        {
            return 125;
        }
        if (builderID == -118)
        {
            return 20;
        }
        if (builderID == -64 || builderID == -65 || builderID == -66 || builderID == -67 || builderID == -68)
        {
            return 85;
        }
        if (builderID == 125)
        {
            return -99;
        }
        if (builderID == 19)
        {
            return -86;
        }
        if (builderID == 95)
        {
            return 20;
        }
        if (builderID == -58)
        {
            return -48;
        }
        if (builderID == -4)
        {
            return -19;
        }
        if (builderID == -5)
        {
            return -20;
        }
        if (builderID == -6)
        {
            return -21;
        }
        if (builderID == -7)
        {
            return -22;
        }
        if (builderID == -8)
        {
            return -23;
        }
        if (builderID == -9)
        {
            return -24;
        }
        if (builderID == -10)
        {
            return -25;
        }
        if (builderID == -11)
        {
            return -37;
        }
        if (builderID == -12)
        {
            return -27;
        }
        if (builderID == -13)
        {
            return -28;
        }
        if (builderID == -14)
        {
            return -29;
        }
        if (builderID == -15)
        {
            return -30;
        }
        if (builderID == -16)
        {
            return -31;
        }
        if (builderID == -17)
        {
            return -32;
        }
        if (builderID == -18)
        {
            return -33;
        }
        if (builderID == -19)
        {
            return -34;
        }
        if (builderID == -20)
        {
            return -35;
        }
        if (builderID == -21)
        {
            return -36;
        }
        // Ids reaching this point are unchanged apart from dis_blocks matches; the loop keeps
        // scanning after a match, but 0 matches no entry.
        outputID = builderID;
        for (int i = 0; i < dis_blocks.length; i++)
        {
            if (outputID == dis_blocks[i])
            {
                outputID = 0;
            }
        }
        // Kept ids are those below -69, zero or above, exactly -48, or from -36 to -19. For
        // example, -30 passes through as -30, while -50 falls in none of these ranges and becomes
        // 0.
        if (outputID < -69 || outputID >= 0 || outputID == -48)
        {
            return outputID;
        } else if (outputID >= -36 && outputID <= -19)
        {
            return outputID;
        } else
        {
            return 0;
        }
    }

    /**
     * The result depends only on bid and builderData; bid 0, 77 and -89 always give 0, and -113
     * always gives 5.
     */
    public byte convertDataId(byte bid, byte builderData)
    {
        if (bid == 0)
        {
            return 0;
        } else if (bid == -113)
        {
            return 5;
        } else if (bid == 43)
        {
            // For id 43, data 6 and 7 trade places, and other values pass through.
            if (builderData == 6)
            {
                return 7;
            } else if (builderData == 7)
            {
                return 6;
            } else
            {
                return builderData;
            }
        } else if (bid == 44)
        {
            // Id 44 swaps 6 with 7 and 14 with 15, keeping every other value.
            if (builderData == 6)
            {
                return 7;
            } else if (builderData == 7)
            {
                return 6;
            } else if (builderData == 14)
            {
                return 15;
            } else if (builderData == 15)
            {
                return 14;
            } else
            {
                return builderData;
            }
        } else if (bid == 77 || bid == -89)
        {
            return 0;
        } else if (bid == 96)
        {
            // Fixed table; data 3 and any value outside 0..15 have no case and give 0.
            switch (builderData)
            {
                case 0:
                    return 3;
                case 1:
                    return 2;
                case 2:
                    return 1;
                case 4:
                    return 11;
                case 5:
                    return 10;
                case 6:
                    return 9;
                case 7:
                    return 8;
                case 8:
                    return 7;
                case 9:
                    return 6;
                case 10:
                    return 5;
                case 11:
                    return 4;
                case 12:
                    return 15;
                case 13:
                    return 14;
                case 14:
                    return 13;
                case 15:
                    return 12;
                default:
                    return 0;
            }
        } else if (bid == 29 || bid == 33 || bid == 34) {
        // Values of 8 and up lose 8 before the test, so 10 becomes 2 and returns 3; anything but 2
        // or 3 returns 5.
        int newVal = builderData;
        if (newVal >= 8) newVal = builderData - 8;
        if (newVal == 2) return (3);
        if (newVal == 3) return (2);
        else return (5);
        } else {
            // Every id not named above loses its data.
            return 0;
        }
    }


}
