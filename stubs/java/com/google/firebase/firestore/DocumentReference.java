// Stand-in for Cloud Firestore: get() reads the document from the local server's data.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import localserver.LocalServer;

public class DocumentReference {
    private final String collection, id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, LocalServer.document(collection, id)));
    }
}
