package com.google.firebase.firestore;

import java.util.Map;

/** Stand-in for Cloud Firestore's document snapshot: a copy of the data read, null when missing. */
public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
