/*
 * Stand-in for Cloud Firestore's entry point, with the obfuscated members DownloadCountRepository
 * uses (it inlines the SDK's internals, b.j.c.x.*): b() = getInstance, a(path) = collection, and
 * the fields g (the data reader) and i (the client that reads and writes). The server can't be
 * had: the client keeps the documents in memory, by path, for the process.
 */
package com.google.firebase.firestore;

import b.j.c.x.b0.v;
import b.j.c.x.y;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    public final y g = new y();
    public final v i = new v();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore b() {
        com.google.firebase.FirebaseApp.checkInitialized();
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference a(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
