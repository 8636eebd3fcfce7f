package com.google.firebase.firestore;

import java.util.Map;

/** Stand-in for Cloud Firestore's query result document (always exists). */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(Map<String, Object> data) {
        super(data);
    }
}
