/*
 * Stand-in for Cloud Firestore's CollectionReference (the type FirebaseFirestore.a(path)
 * returns): a(id) is the document of that id in the collection.
 */
package com.google.firebase.firestore;

import b.j.c.x.e0.m;
import b.j.c.x.g_2;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public g_2 a(String documentId) {
        return new g_2(firestore, new m(path + "/" + documentId));
    }
}
