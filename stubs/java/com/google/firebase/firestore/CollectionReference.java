// Stand-in for Cloud Firestore: a collection of the local server's documents.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path, id);
    }
}
