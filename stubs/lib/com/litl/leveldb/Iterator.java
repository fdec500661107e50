// Stand-in for litl's android-leveldb cursor (com.litl.leveldb.Iterator) over an org.iq80.leveldb
// iterator: after seekToFirst it stands on the first entry, next() moves it on, isValid() tells
// whether it stands on one, and reading or moving an iterator that has run past the end throws,
// as a LevelDB cursor does.
package com.litl.leveldb;

import org.iq80.leveldb.DBIterator;

import java.io.IOException;
import java.util.Map;
import java.util.NoSuchElementException;

public class Iterator {
    private final DBIterator it;
    private Map.Entry<byte[], byte[]> current;
    private boolean closed;

    Iterator(DBIterator it) {
        this.it = it;
    }

    public void seekToFirst() {
        it.seekToFirst();
        current = it.hasNext() ? it.next() : null;
    }

    public boolean isValid() {
        return !closed && current != null;
    }

    public void next() {
        valid();
        current = it.hasNext() ? it.next() : null;
    }

    public byte[] getKey() {
        return valid().getKey();
    }

    private Map.Entry<byte[], byte[]> valid() {
        if (closed || current == null) {
            throw new NoSuchElementException("iterator is not on an entry");
        }
        return current;
    }

    /** Closing twice is fine. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            it.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
