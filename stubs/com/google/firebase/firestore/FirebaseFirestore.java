package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Cloud Firestore: documents are kept in this process's memory, per collection. */
public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    /**
     * The data is held only in memory and is lost with the process, unlike the real cloud-backed
     * database.
     */
    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public synchronized CollectionReference collection(String path) {
        Map<String, Map<String, Object>> documents = collections.get(path);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(path, documents);
        }
        return new CollectionReference(documents);
    }
}
