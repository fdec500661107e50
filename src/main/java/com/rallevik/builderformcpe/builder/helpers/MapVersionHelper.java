package com.rallevik.builderformcpe.builder.helpers;

import android.content.Context;

import com.flowpowered.nbt.CompoundTag;
import com.flowpowered.nbt.IntTag;
import com.flowpowered.nbt.ListTag;
import com.flowpowered.nbt.stream.NBTInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.List;

public class MapVersionHelper {

    /**
     * The version the world was last opened with, from lastOpenedWithVersion [a, b, c, d] in the
     * level.dat next to the db folder, as 870000000 + a*10^6 + b*10^4 + c*10^2 + d: 1.2.13.0 gives
     * 871021300. A missing tag or an unreadable level.dat gives 0.
     */
    public long getWorldVersion(Context context, String mapPath) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(mapPath.substring(0, mapPath.lastIndexOf("/db")) + "/level.dat"))) {
            /* 8 byte header: storage version and length, then little endian NBT */
            in.skip(8);
            CompoundTag root = (CompoundTag) new NBTInputStream(in, false, ByteOrder.LITTLE_ENDIAN).readTag();
            ListTag<?> tag = (ListTag<?>) root.getValue().get("lastOpenedWithVersion");
            if (tag == null) {
                return 0;
            }
            List<?> parts = tag.getValue();
            long version = 870000000L;
            long scale = 1000000L;
            for (int i = 0; i < 4 && i < parts.size(); i++) {
                version += ((IntTag) parts.get(i)).getValue() * scale;
                scale /= 100;
            }
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
