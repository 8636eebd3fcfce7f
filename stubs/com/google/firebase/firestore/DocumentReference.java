package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Cloud Firestore's document reference: writes and reads one in-memory document. */
public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    public Task<Void> set(Map<String, Object> data) {
        synchronized (documents) {
            documents.put(id, new HashMap<>(data));
        }
        // The task is already complete on return, whereas the real task completes once the backend
        // confirms the write.
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (documents) {
            Map<String, Object> data = documents.get(id);
            return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
        }
    }
}
