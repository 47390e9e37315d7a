/*
 * Keeps the reference's children whose order value is at most end, sorts them by that value then
 * key, and trims to first then last.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for a database query: the children of a place ordered by one child's value (those
 * without it first, ties by key), kept up to an end value, then the first or last n.
 */
public class Query {
    private final DatabaseReference reference;
    private final String orderBy;
    private double end = Double.POSITIVE_INFINITY;
    private int first = Integer.MAX_VALUE, last = Integer.MAX_VALUE;

    Query(DatabaseReference reference, String orderBy) {
        this.reference = reference;
        this.orderBy = orderBy;
    }

    public Query endAt(double end) {
        this.end = end;
        return this;
    }

    public Query limitToFirst(int count) {
        first = count;
        return this;
    }

    public Query limitToLast(int count) {
        last = count;
        return this;
    }

    public Task<DataSnapshot> get() {
        Object node = reference.value();
        JSONObject children = node instanceof JSONObject ? (JSONObject) node : new JSONObject();
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = children.keys(); it.hasNext(); ) {
            String key = it.next();
            if (order(children, key) <= end) {
                keys.add(key);
            }
        }
        keys.sort(Comparator.comparingDouble((String key) -> order(children, key)).thenComparing(key -> key));
        // Both limits apply here, first then last, where Firebase rejects a second limit on one
        // query.
        keys = keys.subList(0, Math.min(first, keys.size()));
        keys = keys.subList(Math.max(0, keys.size() - last), keys.size());
        JSONObject result = new JSONObject();
        try {
            for (String key : keys) {
                result.put(key, children.get(key));
            }
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DataSnapshot(reference.path.isEmpty() ? null : reference.path.get(reference.path.size() - 1), result));
    }

    private double order(JSONObject children, String key) {
        JSONObject child = children.optJSONObject(key);
        return child == null ? Double.NEGATIVE_INFINITY : child.optDouble(orderBy, Double.NEGATIVE_INFINITY);
    }
}
