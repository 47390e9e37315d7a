/*
 * Resolves a key path against the in-memory tree: setValue creates missing parents, writes, saves,
 * and value() walks down.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for a place in the database: a path of keys from the root. */
public class DatabaseReference {
    final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(child.split("/")));
        return new DatabaseReference(database, childPath);
    }

    /** Sets a String, a number, a list of strings, or an increment (ServerValue) at this place. */
    public Task<Void> setValue(Object value) {
        try {
            JSONObject parent = database.root;
            for (String key : path.subList(0, path.size() - 1)) {
                if (parent.optJSONObject(key) == null) {
                    parent.put(key, new JSONObject());
                }
                parent = parent.getJSONObject(key);
            }
            String key = path.get(path.size() - 1);
            if (value instanceof ServerValue) {
                value = parent.optLong(key) + ((ServerValue) value).delta;
            } else if (value instanceof List) {
                value = new JSONArray((List<?>) value);
            }
            parent.put(key, value);
            database.save();
            // The task is already complete, unlike Firebase's, which completes after the server
            // confirms.
            return Tasks.forResult(null);
        } catch (JSONException | IOException e) {
            return Tasks.forException(e);
        }
    }

    public Query orderByChild(String child) {
        return new Query(this, child);
    }

    Object value() {
        Object node = database.root;
        for (String key : path) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }
}
