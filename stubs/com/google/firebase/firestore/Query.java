package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's query: orders the in-memory documents of one collection by a
 * field (documents without it are left out, as in Firestore) and keeps the first n.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final Map<String, Map<String, Object>> documents;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(Map<String, Map<String, Object>> documents, String orderField, Direction direction, long limit) {
        this.documents = documents;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(documents, field, direction, limit);
    }

    public Query limit(long limit) {
        // There is no check that limit is positive, whereas the real limit throws
        // IllegalArgumentException for zero or less.
        return new Query(documents, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (documents) {
            for (Map<String, Object> data : documents.values()) {
                if (orderField == null || data.get(orderField) != null) {
                    result.add(new QueryDocumentSnapshot(new HashMap<>(data)));
                }
            }
        }
        if (orderField != null) {
            Comparator<QueryDocumentSnapshot> byField = new Comparator<QueryDocumentSnapshot>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    Object x = a.getData().get(orderField), y = b.getData().get(orderField);
                    if (x instanceof Number && y instanceof Number) {
                        return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    }
                    // Values of two different non-number types, or values that are not Comparable,
                    // throw ClassCastException here, while Firestore orders mixed types by a fixed
                    // type order.
                    return ((Comparable<Object>) x).compareTo(y);
                }
            };
            Collections.sort(result, direction == Direction.DESCENDING ? Collections.reverseOrder(byField) : byField);
        }
        return Tasks.forResult(new QuerySnapshot(result.size() > limit ? result.subList(0, (int) limit) : result));
    }
}
