package com.google.firebase.firestore;

import java.util.Map;

/** Stand-in for Cloud Firestore's collection: a query over all its documents. */
public class CollectionReference extends Query {
    CollectionReference(Map<String, Map<String, Object>> documents) {
        super(documents, null, null, Long.MAX_VALUE);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(documents, id);
    }
}
