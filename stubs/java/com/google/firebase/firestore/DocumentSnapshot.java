// Stand-in for Cloud Firestore: a document whose field "data" holds the stored JSON as a string (no data if missing).
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id, json;

    DocumentSnapshot(String id, String json) {
        this.id = id;
        this.json = json;
    }

    public Map<String, Object> getData() {
        if (json == null) return null;
        Map<String, Object> data = new HashMap<>();
        data.put("data", json);
        return data;
    }

    public String getId() {
        return id;
    }
}
