// Stand-in for litl's android-leveldb JNI wrapper (com.litl.leveldb.DB, in the app's fork with
// open_old), which can't be had: it hands every call on to org.iq80.leveldb. iq80 reads and writes
// only uncompressed (or snappy) tables, so the game's own zlib-compressed worlds can't be opened;
// worlds written here are uncompressed.
package com.litl.leveldb;

import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

import java.io.File;
import java.io.IOException;

public class DB {
    private final File path;
    private org.iq80.leveldb.DB db;

    public DB(File path) {
        this.path = path;
    }

    public void open() {
        if (!new File(path, "CURRENT").isFile()) {
            throw new RuntimeException("no database in " + path);
        }
        try {
            db = Iq80DBFactory.factory.open(path, new Options().createIfMissing(false).compressionType(CompressionType.NONE));
        } catch (IOException e) {
            throw new RuntimeException("cannot open " + path + ": " + e.getMessage(), e);
        }
    }

    /** The fork's entry for older worlds; both formats are opened the same way here. */
    public void open_old() {
        open();
    }

    public byte[] get(byte[] key) {
        return db.get(key);
    }

    public void put(byte[] key, byte[] value) {
        db.put(key, value);
    }

    public Iterator iterator() {
        return new Iterator(db.iterator());
    }

    /** Closing a closed (or never opened) database does nothing. */
    public void close() {
        if (db == null) {
            return;
        }
        try {
            db.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            db = null;
        }
    }
}
